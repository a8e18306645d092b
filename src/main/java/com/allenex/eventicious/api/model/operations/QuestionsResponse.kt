/*
 * Batch reply of question post results and question deletion results.
 */
package com.allenex.eventicious.api.model.operations

class QuestionsResponse : OperationsResponse<QuestionResponseCreate, QuestionResponseDelete>()
