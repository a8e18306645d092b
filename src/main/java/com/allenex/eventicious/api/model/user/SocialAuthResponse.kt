package com.allenex.eventicious.api.model.user

/**
 * The reply to a Facebook or VK sign-in: the attendee id and the session token.
 */
data class SocialAuthResponse(
        val id: Long? = null,
        val token: String? = null
)
