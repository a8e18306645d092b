/*
 * Groups optional title and text pairs for the registration, onboarding and attendee sections of
 * an event; every field defaults to null when absent.
 */
package com.allenex.eventicious.api.model.event

data class EventStrings(
    val registrationInfo: RegistrationInfo? = null,
    val onboardingInfo: OnboardingInfo? = null,
    val attendeeInfo: AttendeeInfo? = null
) {

    data class RegistrationInfo(val title: String? = null, val text: String? = null)

    data class OnboardingInfo(val title: String? = null, val text: String? = null)

    data class AttendeeInfo(val title: String? = null)

}
