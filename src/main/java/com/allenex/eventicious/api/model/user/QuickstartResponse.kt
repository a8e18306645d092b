package com.allenex.eventicious.api.model.user

/**
 * The reply to a quick start: the attendee id and the token of the new session.
 */
data class QuickstartResponse(
        val id: Long? = null,
        val token: String? = null
)
