package com.allenex.eventicious.api.model.user

/**
 * An authorization response from the api server.
 */
data class AuthResponse(
        val id: Long? = null,
        val token: String? = null
)
