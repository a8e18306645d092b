package com.allenex.eventicious.api.model.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One attendee found by the registration search, with the contact a PIN would be sent to. The
 * search screen keeps the found attendees in its saved state, hence Serializable.
 */
data class ProfileSearchItem(
        val attendeeId: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val imageUrl: String? = null,
        val contact: String? = null,
        @SerializedName("contactType")
        private val _contactType: ContactType? = null,
        @SerializedName("role")
        private val _role: Role? = null
) : Serializable {

    /**
     * A missing or unknown type reads as NONE: there is nowhere to send a PIN.
     */
    val contactType: ContactType
        get() = _contactType ?: ContactType.NONE

    val role: Role
        get() = _role ?: Role.ATTENDEE

    enum class ContactType {
        @SerializedName("none")
        NONE,
        @SerializedName("phone")
        PHONE,
        @SerializedName("email")
        EMAIL
    }

    enum class Role {
        @SerializedName("attendee")
        ATTENDEE,
        @SerializedName("speaker")
        SPEAKER
    }
}
