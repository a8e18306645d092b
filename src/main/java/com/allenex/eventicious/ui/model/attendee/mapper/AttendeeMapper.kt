@file:JvmName("AttendeeMapper")

package com.allenex.eventicious.ui.model.attendee.mapper

import com.allenex.eventicious.db.entities.Attendee
import com.allenex.eventicious.ui.model.attendee.header.AttendeeHeaderData

/**
 * Copies only the fields the attendee header shows; any other Attendee fields are dropped.
 */
fun Attendee.toAttendeeInfo(): AttendeeHeaderData = AttendeeHeaderData(
        name = this.name,
        position = this.position,
        company = this.company,
        image = this.image,
        country = this.country,
        countryCode = this.countryCode,
        fallbackImage = this.fallbackImage
)
