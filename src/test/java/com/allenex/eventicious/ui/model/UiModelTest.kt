package com.allenex.eventicious.ui.model

import com.allenex.eventicious.db.entities.AttendeeEntity
import com.allenex.eventicious.db.entities.EventInfo
import com.allenex.eventicious.ui.model.attendee.mapper.toAttendeeInfo
import com.allenex.eventicious.ui.model.events.EventItem
import com.allenex.eventicious.ui.model.events.EventListBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The events list puts events that ended over a day ago last under one header; a contact's header
 * shows the attendee's own name, position and photos.
 */
class UiModelTest {

    @Test
    fun pastEventsGoLastUnderOneHeader() {
        val now = System.currentTimeMillis()
        val day = TimeUnit.DAYS.toMillis(1)
        fun event(id: Long, start: Long, end: Long?) = EventItem(id, "e$id", null, null, Date(start),
                end?.let { Date(it) }, null, null, null, EventInfo.Theme.LIGHT, EventInfo.Visibility.PUBLIC)

        val list = EventListBuilder(listOf(
                event(1, now - 10 * day, now - 9 * day),
                event(2, now + 2 * day, now + 3 * day),
                event(3, now - 5 * day, now - 4 * day),
                event(4, now - day, null),
                event(5, now + day, now + 2 * day)), titleId = 42)

        assertEquals(listOf(4L, 5L, 2L, 3L, 1L), list.orderedItems.map { it.id })
        assertEquals(mapOf(3..4 to 42), list.headers.mapValues { it.value.title })
    }

    @Test
    fun attendeeHeaderCarriesTheAttendeesFields() {
        val attendee = AttendeeEntity().apply {
            setFirstName("Ada")
            setLastName("Lovelace")
            setCompany("Engines")
            setTitle("Analyst")
            setImage("small.png")
            setOriginalImage("large.png")
            setAuthorized(true)
        }

        val header = attendee.toAttendeeInfo()

        assertEquals(listOf("Ada", "Lovelace", "Engines", "Analyst", "small.png", "large.png"),
                listOf(header.firstName, header.lastName, header.company, header.position, header.image, header.originalImage))
        assertEquals(true, header.isAuthorized)
    }
}
