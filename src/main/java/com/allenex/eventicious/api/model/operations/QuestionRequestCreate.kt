/*
 * Payload for posting one question to a session, with its text, an anonymity flag and application
 * id.
 */
package com.allenex.eventicious.api.model.operations

@Suppress("Unused")
class QuestionRequestCreate(private val eventId: Long,
                            private val sessionId: Long,
                            private val applicationId: String,
                            private val text: String,
                            private val anonymous: Boolean)
