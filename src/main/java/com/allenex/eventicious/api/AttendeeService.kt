/*
 * Declares loading an event's attendees in a given language, passing a since value.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Attendee
import io.reactivex.Single

interface AttendeeService {
    fun getAttendees(eventId: Long, language: String, since: Long): Single<List<Attendee>>
}
