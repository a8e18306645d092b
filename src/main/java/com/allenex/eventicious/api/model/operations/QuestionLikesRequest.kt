/*
 * Batch of question like creations and plain id deletions sent in one request.
 */
package com.allenex.eventicious.api.model.operations

class QuestionLikesRequest(creates: List<QuestionLikeRequestCreate>, deletes: List<OperationRequestDelete>)
    : OperationsRequest<QuestionLikeRequestCreate, OperationRequestDelete>(creates, deletes)
