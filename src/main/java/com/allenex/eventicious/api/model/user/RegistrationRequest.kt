package com.allenex.eventicious.api.model.user

/**
 * A new attendee's sign-up. Exactly one of phone and email is set: the channel the PIN goes to.
 * profile holds any further fields the attendee filled in.
 */
data class RegistrationRequest(
        val eventId: Long,
        val firstName: String? = null,
        val lastName: String? = null,
        val phone: String? = null,
        val email: String? = null,
        val profile: Profile? = null
)
