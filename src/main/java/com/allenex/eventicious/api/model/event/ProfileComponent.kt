/*
 * An EventComponent describing profile settings, including which registration and confirmation
 * types are allowed. Gson fills private nullable backing fields from the JSON, and public getters
 * turn missing values into defaults. Equality and hashing combine the EventComponent result with
 * the settings.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName
import java.util.EnumSet

class ProfileComponent(val settings: Settings? = null) : EventComponent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ProfileComponent

        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    /**
     * Gson maps each constant from the lowercase string given in its SerializedName, for example
     * "vk" to VK.
     */
    enum class RegistrationType {

        @SerializedName("name")
        NAME,
        @SerializedName("vk")
        VK,
        @SerializedName("facebook")
        FACEBOOK
    }

    enum class ConfirmationType {
        @SerializedName("email")
        EMAIL,
        @SerializedName("sms")
        SMS
    }

    /**
     * The underscored fields keep the JSON key names through SerializedName, so the public getters
     * can use those names without clashing.
     */
    data class Settings(
        val defaultCountryCode: String? = null,
        private val required: Boolean? = null,
        private val closed: Boolean? = null,
        @SerializedName("showAttendeeInfo")
        private val _showAttendeeInfo: Boolean? = null,
        @SerializedName("registrationTypes")
        private val _registrationTypes: EnumSet<RegistrationType>? = null,
        @SerializedName("confirmationTypes")
        private val _confirmationTypes: EnumSet<ConfirmationType>? = null
    ) {

        /**
         * A missing required flag defaults to false, as do closed and showAttendeeInfo below.
         */
        val isRequired: Boolean
            get() = required ?: false

        val isClosed: Boolean
            get() = closed ?: false

        val isShowAttendeeInfo: Boolean
            get() = _showAttendeeInfo ?: false

        /**
         * With no registrationTypes in the JSON, each call returns a new empty set, so adding to
         * it changes nothing stored.
         */
        val registrationTypes: EnumSet<RegistrationType>
            get() = _registrationTypes ?: EnumSet.noneOf(RegistrationType::class.java)

        val confirmationTypes: EnumSet<ConfirmationType>
            get() = _confirmationTypes ?: EnumSet.noneOf(ConfirmationType::class.java)
    }
}
