/*
 * Gson model of a meeting, whose status JSON key fills a private nullable field behind a non-null
 * accessor.
 */
package com.allenex.eventicious.api.model.user

import com.google.gson.annotations.SerializedName

data class Meeting(
        val id: Long? = null,
        val attendeeId: Long? = null,
        @SerializedName("status")
        private val _status: Status? = null
) {
    /**
     * An absent or null status in JSON yields NONE, so callers never see null.
     */
    val status get() = _status ?: Status.NONE

    enum class Status {
        @SerializedName("none")
        NONE,
        @SerializedName("waitConfirmation")
        WAIT_CONFIRMATION,
        @SerializedName("needConfirmation")
        NEED_CONFIRMATION,
        @SerializedName("confirmed")
        CONFIRMED,
        @SerializedName("canceled")
        CANCELED
    }
}
