/*
 * Batch reply of like statuses and plain id-only delete results.
 */
package com.allenex.eventicious.api.model.operations

class QuestionLikesResponse : OperationsResponse<QuestionLikeResponseCreate, OperationResponseDelete>()
