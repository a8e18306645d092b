/*
 * Builds the attendee header data from a database attendee by copying its fields.
 */
@file:JvmName("AttendeeMapper")

package com.allenex.eventicious.ui.model.attendee.mapper

import com.allenex.eventicious.db.entities.Attendee
import com.allenex.eventicious.ui.model.attendee.header.AttendeeHeaderData

/**
 * The attendee's title becomes the header's position; every other field keeps its name.
 */
fun Attendee.toAttendeeInfo(): AttendeeHeaderData = AttendeeHeaderData(
        firstName = this.firstName,
        position = this.title,
        company = this.company,
        image = this.image,
        lastName = this.lastName,
        originalImage = this.originalImage,
        isAuthorized = this.isAuthorized
)
