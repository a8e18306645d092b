package com.allenex.eventicious.ui.model.schedule.items

/**
 * Part of session item, contains speaker's info
 */
data class SpeakerItem(
        val company: String?,
        val firstName: String?,
        val lastName: String?,
        val image: String?
)
