package com.allenex.eventicious.db

import com.allenex.eventicious.App
import com.allenex.eventicious.converters.createContentLocale
import com.allenex.eventicious.db.entities.Account
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * A store test on the database the app opened at start (a second one on the same file would race
 * its creation), for an event whose content is in English.
 */
abstract class AppDatabaseTest {
    protected val eventId = 7L
    protected lateinit var database: EventDatabase

    @Before
    fun open() {
        database = App.getApp(RuntimeEnvironment.getApplication()).appComponent.database as EventDatabase
        database.accountDao().saveVenueMap(createContentLocale(eventId, "en") as Account).blockingAwait()
    }

    @After
    fun close() {
        database.close()
    }
}
