/*
 * Result of toAttendeeContent: attendees, their speaker subset, and deleted uuids.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.db.entities.Attendee

data class AttendeeContent(
    val attendees: List<Attendee>,
    val speakers: List<Attendee>,
    val deletedAttendees: List<String>
)
