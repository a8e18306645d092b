/*
 * Saves attendees converted from API models, flags one as a favourite for one device, and checks
 * both search queries. Every fragment must match some column, such as a first name, last name or
 * company. Matching ignores case. Rows come ordered by last name, and isVip reports the favourite
 * flag for the device that was passed in.
 */
package com.allenex.eventicious.db

import com.allenex.eventicious.api.model.Attendee
import com.allenex.eventicious.converters.toAttendeeContent
import com.allenex.eventicious.db.entities.Favorite
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The attendee list's search over the attendees the content loader saved.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeSearchTest : AppDatabaseTest() {
    @Test
    fun searchMatchesEveryFragmentInAnyColumnAndMarksFavorites() {
        // A deleted attendee with no other fields is saved along with the three real ones.
        val content = toAttendeeContent(listOf(
            attendee("u1", 1, "Anna", "Berg", "Acme", "attendee"),
            attendee("u2", 2, "Boris", "Annenkov", "Initech", "speaker"),
            attendee("u3", 3, "Carl", "Dahl", "Acme", "attendee"),
            Attendee(uuid = "u4", deleted = true)
        ))
        database.attendeeDao().save(content.attendees).blockingAwait()
        // Marks attendee id 3 as a favourite for "device-1", which the searches below pass in.
        database.favoriteDao.addFavoriteFlagged(eventId, 3, Favorite.EntityType.ATTENDEE, "device-1", true).blockingAwait()

        // "ann" matches Anna's first name and Annenkov's last name. Ordering by last name puts
        // Annenkov (id 2) before Berg (id 1).
        val anne = rows(database.attendeeDao().searchAttendees(eventId, listOf("ann"), "device-1").blockingFirst())
        assertEquals(listOf("Annenkov", "Berg"), anne.map { it.lastName })
        assertEquals(listOf(2L, 1L), anne.map { it.id })

        // "acme" matches ids 1 and 3, while "dah" matches only Dahl, so only id 3 meets both
        // fragments.
        val acme = rows(database.attendeeDao().searchAttendees(eventId, listOf("acme", "dah"), "device-1").blockingFirst())
        assertEquals(listOf(3L), acme.map { it.id })
        assertEquals(listOf(true), acme.map { it.isVip })

        // Anna also matches "ann", but only id 2 comes back, and id 2 is the attendee whose role
        // is "speaker".
        val speakers = rows(database.attendeeDao().searchByName(eventId, listOf("ann"), "device-1").blockingFirst())
        assertEquals(listOf(2L), speakers.map { it.id })
    }

    private fun rows(iterator: Iterator<EventDao.AttendeeDao.AttendeeRow>) = iterator.asSequence().toList()

    /**
     * Builds an English-locale attendee in the test's event.
     */
    private fun attendee(uuid: String, id: Long, first: String, last: String, company: String, role: String) =
        Attendee(uuid = uuid, attendeeId = id, eventId = eventId, locale = "en", firstName = first, lastName = last,
            company = company, role = role)
}
