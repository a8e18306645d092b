/*
 * Batch reply pairing favorite create results with favorite delete results.
 */
package com.allenex.eventicious.api.model.operations

class FavoritesResponse : OperationsResponse<FavoriteResponseCreate, FavoriteResponseDelete>()
