/*
 * Exercises the schedule's storage on the database and eventId that AppDatabaseTest supplies: API
 * locations, tags and sessions pass through the converters into entities, the DAOs store them, and
 * the queries the schedule reads return them. Every Rx call is blocked on, so each write has
 * finished before the next step or read starts. The locale and device id are shared by all three
 * tests, and favorites and the isFavorite flag are looked up per device id. Session times come
 * from day(), so their order follows from the day and hour given.
 */
package com.allenex.eventicious.db

import com.allenex.eventicious.api.model.schedule.Location
import com.allenex.eventicious.api.model.tags.Tag
import com.allenex.eventicious.converters.createContentLocale
import com.allenex.eventicious.converters.groupSlotsBySessionId
import com.allenex.eventicious.converters.toLocationEntityMap
import com.allenex.eventicious.converters.toSessionEntity
import com.allenex.eventicious.converters.toTagEntityMap
import com.allenex.eventicious.db.entities.Account
import com.allenex.eventicious.db.entities.Favorite
import com.allenex.eventicious.db.entities.PageRecord
import com.allenex.eventicious.db.entities.Session
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.GregorianCalendar
import com.allenex.eventicious.api.model.schedule.Session as ApiSession

/**
 * An event's schedule mapped from the API models, saved and read back the way the schedule
 * screens read it.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduleStoreTest : AppDatabaseTest() {
    private val locale = "en"
    private val device = "device-1"

    @Test
    fun savedScheduleIsReadByDayByLocationAndByTag() {
        val locations = toLocationEntityMap(eventId, locale, listOf(Location(id = 1, title = "Hall"), Location(id = 2, title = "Room")))
        database.locationDao().save(locations.values).blockingAwait()
        // The tag map's values are cast to PageRecord for the tag DAO's save; tag 100 is the one
        // the Keynote's _tagIds refers to.
        database.tagDao().save(toTagEntityMap(eventId, locale, listOf(Tag(id = 100, name = "Mobile"))).values.map { it as PageRecord }).blockingAwait()

        val report = Session.Style.REPORT.ordinal
        val sessions = listOf(
            ApiSession(id = 10, title = "Keynote", startDate = day(1, 9), style = report, _locations = listOf(1L), _tagIds = listOf(100L)),
            ApiSession(id = 11, title = "Workshop", startDate = day(2, 14), style = report, _locations = listOf(2L)),
            ApiSession(id = 12, title = "Panel", startDate = day(1, 11), style = report, _locations = listOf(1L))
        )
        // Sessions for which toSessionEntity returns null are dropped by mapNotNull instead of
        // being saved.
        database.sessionDao().save(sessions.mapNotNull { it.toSessionEntity(eventId, locale, emptyList(), locations.values) }).blockingAwait()
        // Slots are built per session from the same API sessions and stored flat, in one batch
        // after the sessions; the room and track expectations below follow the _locations and
        // _tagIds set above.
        database.sessionDao().saveSlots(groupSlotsBySessionId(sessions).values.flatten()).blockingAwait()

        val all = database.sessionDao().findSessionsByDay(eventId, device).blockingFirst()
        // Sessions come back by start time across days: 10 (day 1, 9:00), 12 (day 1, 11:00), then
        // 11 (day 2, 14:00), not in save order 10, 11, 12.
        assertEquals(listOf(10L, 12L, 11L), all.map { it.id })
        // Each session's date is cut to midnight of its day and duplicates are kept, so the two
        // day-1 sessions give day(1, 0) twice; sorting removes any dependence on the query's
        // order.
        assertEquals(listOf(day(1, 0), day(1, 0), day(2, 0)), database.sessionDao().findSessionDates(eventId).blockingFirst().sorted())

        // Room 1 holds the Keynote and the Panel; the Workshop is in location 2, so it is left
        // out.
        assertEquals(listOf(10L, 12L), database.sessionDao().findSessionsByRoom(eventId, device, 1).blockingFirst().map { it.id })

        val tagged = database.sessionDao().findSessionsByTracks(eventId, device, listOf(100L)).blockingFirst()
        assertEquals(listOf(10L), tagged.map { it.id })
        // The tag's name comes back in the tagged session's questions list, so "Mobile" is
        // expected there.
        assertEquals(listOf("Mobile"), tagged[0].questions.map { it.name })
    }

    /**
     * The schedule marks the sessions this device favorited; the sync reads the favorites still
     * to be created on the server, then the ones to be deleted there.
     */
    @Test
    fun favoritesAreCreatedAndDeletedAsTheSyncReadsThem() {
        val locations = toLocationEntityMap(eventId, locale, listOf(Location(id = 1, title = "Hall")))
        // This session lists no locations, yet it still shows up in findSessionsByDay below.
        database.sessionDao().save(listOf(ApiSession(id = 10, title = "Keynote", startDate = day(1, 9), style = 0))
            .mapNotNull { it.toSessionEntity(eventId, locale, emptyList(), locations.values) }).blockingAwait()
        val favorites = database.favoriteDao
        val type = Favorite.EntityType.SESSION

        // Adding with the flag true makes a local favorite for this device that the server does
        // not know yet.
        favorites.addFavoriteFlagged(eventId, 10, type, device, true).blockingAwait()
        assertEquals(true, favorites.isFavorite(eventId, 10, type, device).blockingFirst())
        // The by-day query joins this device's favorite, so the session's isFavorite is true.
        assertEquals(listOf(true), database.sessionDao().findSessionsByDay(eventId, device).blockingFirst().map { it.isFavorite })
        // getFavorites lists the favorites still waiting to be created on the server.
        assertEquals(listOf(10L), favorites.getFavorites(eventId, device).blockingGet().map { it.entityId })

        // The sync created it on the server: it is no longer pending.
        favorites.addFavoriteWithNote(eventId, 10, type, "remote-1", device, Date()).blockingAwait()
        // Once a remote id and date are stored, the favorite leaves the pending-creation list.
        assertEquals(emptyList<Long>(), favorites.getFavorites(eventId, device).blockingGet().map { it.entityId })

        // Withdrawn on the device: kept, flagged for deletion on the server.
        favorites.addFavoriteFlagged(eventId, 10, type, device, false).blockingAwait()
        assertEquals(false, favorites.isFavorite(eventId, 10, type, device).blockingFirst())
        // getFavoritesByType returns the withdrawn favorites by their remote id, the ones still to
        // delete on the server.
        assertEquals(listOf("remote-1"), favorites.getFavoritesByType(eventId, device).blockingGet().map { it.id })

        // After the server deletion the row is removed by its remote id, so nothing is left to
        // delete.
        favorites.removeFavorite("remote-1").blockingAwait()
        assertEquals(emptyList<String>(), favorites.getFavoritesByType(eventId, device).blockingGet().map { it.id })
    }

    /**
     * A new version of the schedule deletes only the sessions it no longer lists, also past one
     * batch of ids, and clearing the slots left by them keeps another event's.
     */
    @Test
    fun anUpdateKeepsTheListedSessionsAndAnotherEventsSlots() {
        val sessionDao = database.sessionDao()
        val other = eventId + 1
        // The other event gets its own content-locale row before its location, session and slots
        // are saved.
        database.accountDao().saveVenueMap(createContentLocale(other, locale) as Account).blockingAwait()
        val hall = toLocationEntityMap(other, locale, listOf(Location(id = 1, title = "Hall")))
        database.locationDao().save(hall.values).blockingAwait()
        // Session 5000 is outside the 1..1000 ids of this event's talks, and it carries tag 100
        // for the check at the end.
        val panel = listOf(ApiSession(id = 5000, title = "Panel", startDate = day(1, 11), style = 0, _locations = listOf(1L), _tagIds = listOf(100L)))
        sessionDao.save(panel.mapNotNull { it.toSessionEntity(other, locale, emptyList(), hall.values) }).blockingAwait()
        sessionDao.saveSlots(groupSlotsBySessionId(panel).values.flatten()).blockingAwait()

        // A thousand talks, ids 1 to 1000, all at the same time and without locations.
        val talks = (1L..1000L).map { ApiSession(id = it, title = "Talk $it", startDate = day(1, 9), style = 0) }
        sessionDao.save(talks.mapNotNull { it.toSessionEntity(eventId, locale, emptyList(), emptyList()) }).blockingAwait()
        // All ids but 1 are kept, 999 of them, so only talk 1 should be deleted.
        sessionDao.deleteNotIn((2L..1000L).toList(), eventId, locale).blockingAwait()
        // All talks start at the same moment, so the ids are sorted before comparing.
        assertEquals((2L..1000L).toList(), sessionDao.findSessionsByDay(eventId, device).blockingFirst().map { it.id }.sorted())

        // cleanUp is scoped to this event; the other event's slot must survive it.
        sessionDao.cleanUp(eventId).blockingAwait()
        // Session 5000 is still found through tag 100 in the other event.
        assertEquals(listOf(5000L), sessionDao.findSessionsByTracks(other, device, listOf(100L)).blockingFirst().map { it.id })
    }

    /**
     * A start time on the given day and hour, at minute zero, in one fixed month and year of the
     * default time zone, so the tests compare days and hours only.
     */
    private fun day(day: Int, hour: Int): Date = GregorianCalendar(2019, 4, day, hour, 0).time
}
