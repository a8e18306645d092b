/*
 * Checks the UI model builders and mappers as plain JUnit tests with no Android runner. Each test
 * builds entities or items by hand, passes them through a builder or a to…() mapping, and compares
 * the result's fields with the inputs. The event times are relative to the current clock, and the
 * session times are set in GMT, so the past split and the day grouping come out the same on every
 * run.
 */
package com.allenex.eventicious.ui.model

import com.allenex.eventicious.Color
import com.allenex.eventicious.db.entities.Advertisement
import com.allenex.eventicious.db.entities.AdvertisementEntity
import com.allenex.eventicious.db.entities.AttendeeEntity
import com.allenex.eventicious.db.entities.EventInfo
import com.allenex.eventicious.db.entities.Session
import com.allenex.eventicious.ui.model.attendee.mapper.toAttendeeInfo
import com.allenex.eventicious.ui.model.events.EventItem
import com.allenex.eventicious.ui.model.events.EventListBuilder
import com.allenex.eventicious.ui.model.schedule.items.SessionEventItem
import com.allenex.eventicious.ui.model.schedule.mapping.toAdvertisementItem
import com.allenex.eventicious.ui.model.schedule.sections.SectionedItems
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The events list puts events that ended over a day ago last under one header; a contact's header
 * shows the attendee's own name, position and photos; a tag's or location's sessions get one
 * section per day; an advert row opens the advert's link.
 */
class UiModelTest {

    @Test
    fun pastEventsGoLastUnderOneHeader() {
        val now = System.currentTimeMillis()
        val day = TimeUnit.DAYS.toMillis(1)
        // Builds an item titled "e" plus its id, with an optional end and public, light values for
        // the rest.
        fun event(id: Long, start: Long, end: Long?) = EventItem(id, "e$id", null, null, Date(start),
                end?.let { Date(it) }, null, null, null, EventInfo.Theme.LIGHT, EventInfo.Visibility.PUBLIC)

        // Events 1 and 3 ended nine and four days ago. Event 4 began a day ago with no end, so it
        // is not past. The expected order is 4, then the coming events by start (5 in one day, 2
        // in two), then the past ones, latest first (3, then 1).
        val list = EventListBuilder(listOf(
                event(1, now - 10 * day, now - 9 * day),
                event(2, now + 2 * day, now + 3 * day),
                event(3, now - 5 * day, now - 4 * day),
                event(4, now - day, null),
                event(5, now + day, now + 2 * day)), titleId = 42)

        assertEquals(listOf(4L, 5L, 2L, 3L, 1L), list.orderedItems.map { it.id })
        // The single header spans indices 3..4, the positions of events 3 and 1, and carries
        // titleId 42.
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

        // The attendee's title comes out as the header's position; the other fields keep their
        // names.
        assertEquals(listOf("Ada", "Lovelace", "Engines", "Analyst", "small.png", "large.png"),
                listOf(header.firstName, header.lastName, header.company, header.position, header.image, header.originalImage))
        assertEquals(true, header.isAuthorized)
    }

    @Test
    fun sessionsGetOneSectionPerDay() {
        // Calendar months count from zero, so 4 is May; clear() sets to zero the minutes, seconds
        // and milliseconds that the set call leaves out.
        fun at(day: Int, hour: Int) = GregorianCalendar(TimeZone.getTimeZone("GMT")).apply {
            clear(); set(2024, 4, day, hour, 0)
        }.time
        fun session(id: Long, start: Date) =
                SessionEventItem("s$id", start, start, false, 1, id, Session.Style.EVENT, null)

        // Sessions 1 and 2 fall on the 3rd and session 3 on the 4th. The sections are sorted by
        // their first index, so the check does not depend on the map's order.
        val sections = SectionedItems(listOf(session(1, at(3, 9)), session(2, at(3, 15)), session(3, at(4, 10))))
                .sections.entries.sortedBy { it.key.first }

        assertEquals(listOf(0..1, 2..2), sections.map { it.key })
        // Each section's date is midnight of its day in GMT.
        assertEquals(listOf(at(3, 0), at(4, 0)), sections.map { it.value.date })
    }

    @Test
    fun advertRowCarriesTheAdvertsLinkAndArt() {
        val advert = AdvertisementEntity().apply {
            setTitle("Partner")
            setUrl("https://partner.example/")
            setImageUrl("logo.png")
            setBackgroundImage("back.png")
            setBackgroundStyle(Advertisement.BackgroundStyle.IMAGE)
            setActionOnTap(Advertisement.ActionOnTap.OPEN_URL)
            setTextColor(Color(1))
            setGradientStartColor(Color(2))
            setGradientEndColor(Color(3))
        }

        val item = advert.toAdvertisementItem()

        // The link comes from the url, the image from the background image, and the logo from the
        // image url.
        assertEquals(listOf("https://partner.example/", "back.png", "logo.png"), listOf(item.site, item.image, item.logo))
        // Text colour 1 and gradient colours 2 and 3 come out as plain ints.
        assertEquals(listOf(1, 2, 3), listOf(item.titleColor, item.startColor, item.endColor))
    }
}
