/*
 * Maps an Attendee to a SpeakerItem by copying its company, first and last name and image.
 */
package com.allenex.eventicious.ui.model.schedule.mapping

import com.allenex.eventicious.db.entities.Attendee
import com.allenex.eventicious.ui.model.schedule.items.SpeakerItem

fun Attendee.toSpeakerItem(): SpeakerItem {
    return SpeakerItem(
            company = company,
            firstName = firstName,
            lastName = lastName,
            image = image
    )
}
