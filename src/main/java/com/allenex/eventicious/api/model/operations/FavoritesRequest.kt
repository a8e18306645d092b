/*
 * Batch of favorite creations and id-only deletions sent as one request.
 */
package com.allenex.eventicious.api.model.operations

class FavoritesRequest(creates: List<FavoriteRequestCreate>, deletes: List<OperationRequestDelete>)
    : OperationsRequest<FavoriteRequestCreate, OperationRequestDelete>(creates, deletes)
