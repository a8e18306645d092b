/*
 * Question deletion entry that adds the application id to the inherited id.
 */
package com.allenex.eventicious.api.model.operations

class QuestionRequestDelete(id: String?, private val applicationId: String) : OperationRequestDelete(id)
