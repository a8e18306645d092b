/*
 * Holds per-channel notification flags from JSON, where any missing or null flag reads as
 * disabled.
 */
package com.allenex.eventicious.api.model.user

data class NotificationsSettings(
        private val sms: Boolean? = null,
        private val email: Boolean? = null,
        private val push: Boolean? = null
) {
    val smsEnabled get() = sms ?: false
    val emailEnabled get() = email ?: false
    val pushEnabled get() = push ?: false
}
