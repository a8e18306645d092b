/*
 * Creation payload for liking one question within an event session.
 */
package com.allenex.eventicious.api.model.operations

@Suppress("Unused")
class QuestionLikeRequestCreate(private val eventId: Long, private val sessionId: Long, private val questionId: String?, private val applicationId: String)
