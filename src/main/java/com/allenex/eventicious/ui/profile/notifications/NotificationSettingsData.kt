/*
 * Pairs an optional phone number and email address in one immutable value.
 */
package com.allenex.eventicious.ui.profile.notifications

data class NotificationSettingsData(

    val phone: String?,

    val email: String?
)
