/*
 * Gson model of a user profile whose JSON keys come from the companion constants, so other code
 * can refer to the same key strings. Every property is nullable with a null default, so absent
 * keys stay null. The two visibility flags and the acl list are kept private and read through
 * accessors that replace null with false or an empty list.
 */
package com.allenex.eventicious.api.model.user

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor that Gson can use
 * to create the object before filling its fields.
 */
data class Profile(
        @SerializedName(FIELD_ID)
        val id: Long? = null,
        @SerializedName(FIELD_EXTERNAL_ID)
        val externalId: Long? = null,
        @SerializedName(FIELD_FIRST_NAME)
        val firstName: String? = null,
        @SerializedName(FIELD_LAST_NAME)
        val lastName: String? = null,
        @SerializedName(FIELD_IMAGE_URL)
        val imageUrl: String? = null,
        @SerializedName(FIELD_PHONE)
        val phone: String? = null,
        @SerializedName(FIELD_EMAIL)
        val email: String? = null,
        @SerializedName(FIELD_CITY)
        val city: String? = null,
        @SerializedName(FIELD_COMPANY)
        val company: String? = null,
        @SerializedName(FIELD_POSITION)
        val position: String? = null,
        @SerializedName(FIELD_INTERESTS)
        val interests: String? = null,
        @SerializedName(FIELD_SKILLS)
        val skills: String? = null,
        @SerializedName(FIELD_DESCRIPTION)
        val description: String? = null,
        @SerializedName(FIELD_VK)
        val vk: String? = null,
        @SerializedName(FIELD_FACEBOOK)
        val facebook: String? = null,
        @SerializedName(FIELD_LINKED_IN)
        val linkedIn: String? = null,
        @SerializedName(FIELD_PERSONAL_INFO)
        val personalInfo: String? = null,
        @SerializedName(FIELD_PERSONAL_INFO_RICH_TEXT)
        val personalInfoRichText: String? = null,
        @SerializedName(FIELD_TWITTER)
        val twitter: String? = null,
        @SerializedName(FIELD_SHOW_PHONE)
        private val _showPhone: Boolean? = null,
        @SerializedName(FIELD_SHOW_EMAIL)
        private val _showEmail: Boolean? = null,
        private val acl: List<Long>? = null
) {
    // A null or absent showPhone means the phone is not shown.
    val showPhone get() = _showPhone ?: false
    // Likewise, showEmail defaults to false.
    val showEmail get() = _showEmail ?: false
    // Never null: an absent acl becomes an empty list.
    val aclList get() = acl ?: listOf()

    // These must be const because annotation arguments have to be compile-time constants.
    companion object {

        const val FIELD_ID = "id"
        const val FIELD_EXTERNAL_ID = "externalId"
        const val FIELD_FIRST_NAME = "firstName"
        const val FIELD_LAST_NAME = "lastName"
        const val FIELD_IMAGE_URL = "imageUrl"
        const val FIELD_PHONE = "phone"
        const val FIELD_EMAIL = "email"
        const val FIELD_CITY = "city"
        const val FIELD_COMPANY = "company"
        const val FIELD_POSITION = "position"
        const val FIELD_INTERESTS = "interests"
        const val FIELD_SKILLS = "skills"
        const val FIELD_DESCRIPTION = "description"
        const val FIELD_VK = "vk"
        const val FIELD_FACEBOOK = "facebook"
        const val FIELD_LINKED_IN = "linkedIn"
        const val FIELD_PERSONAL_INFO = "personalInfo"
        const val FIELD_PERSONAL_INFO_RICH_TEXT = "personalInfoRichText"
        const val FIELD_TWITTER = "twitter"
        // Both show keys map onto the underscore-prefixed private fields, keeping the public names
        // free for the null-safe accessors.
        const val FIELD_SHOW_PHONE = "showPhone"
        const val FIELD_SHOW_EMAIL = "showEmail"
        const val FIELD_TOKEN = "token"
    }
}
