package com.allenex.eventicious.api.model.user

import com.google.gson.annotations.SerializedName

/**
 * The reply to a sign-up: its status and, once registered, the token of the new attendee.
 */
data class RegistrationResponse(
        val status: Status? = null,
        val token: String? = null
) {
    /**
     * The wire values are the SerializedName strings; an unrecognized value leaves status null.
     */
    enum class Status {
        @SerializedName("registered")
        REGISTERED,
        @SerializedName("premoderation")
        PREMODERATION,
        @SerializedName("declined")
        DECLINED
    }
}
