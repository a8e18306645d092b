/*
 * Batch of new questions and deletions; deletions also accept QuestionRequestDelete entries.
 */
package com.allenex.eventicious.api.model.operations

class QuestionsRequest(creates: List<QuestionRequestCreate>, deletes: List<OperationRequestDelete>)
    : OperationsRequest<QuestionRequestCreate, OperationRequestDelete>(creates, deletes)
