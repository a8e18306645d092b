package com.allenex.eventicious.db

import android.database.sqlite.SQLiteDatabase
import com.allenex.eventicious.App
import com.allenex.eventicious.db.entities.EventInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A database left by an older app version is brought up to date when the app opens it.
 */
@RunWith(RobolectricTestRunner::class)
class MigrationRunnerTest {

    @Test
    fun upgradeFromVersion3DropsOutdatedTablesAndRewritesEventStates() {
        val context = RuntimeEnvironment.getApplication()
        // The app's start work opens its database at today's version on its own threads. The test
        // opens it first, so that work stays in the file deleted here and the old one stands alone.
        App.getApp(context).appComponent.database.eventInfoDao().watchEvents().blockingGet()
        context.deleteDatabase("eventicious-db")
        val file = context.getDatabasePath("eventicious-db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE EventInfo (id TEXT PRIMARY KEY, name TEXT, menuColor TEXT, registrationStatus TEXT, readyStatus TEXT)")
            old.execSQL("INSERT INTO EventInfo VALUES ('1', '1', '#FFFFFF', 'IN_PROGRESS', 'READY')")
            old.execSQL("INSERT INTO EventInfo VALUES ('2', '2', '#000000', 'CLOSED', 'LOADING')")
            old.execSQL("CREATE TABLE ContentVersion (id INTEGER PRIMARY KEY, stale TEXT)")
            old.execSQL("INSERT INTO ContentVersion VALUES (1, 'old')")
            old.execSQL("CREATE TABLE Attendee (id TEXT PRIMARY KEY, flag INTEGER)")
            old.execSQL("CREATE TABLE ChatMessage (id TEXT PRIMARY KEY, body TEXT)")
            old.version = 3
        }

        val database = EventDatabase(context)
        try {
            val events = database.eventInfoDao().watchEvents().blockingGet().sortedBy { it.id }
            assertEquals(listOf(EventInfo.RegistrationState.IN_PROGRESS, EventInfo.RegistrationState.UNAVAILABLE), events.map { it.registrationState })
            assertEquals(listOf(EventInfo.ReadyState.READY, EventInfo.ReadyState.NOT_READY), events.map { it.readyState })
            assertEquals(listOf("LIGHT", "DARK"), events.map { it.menuColor })
            assertEquals(null, database.accountDao().findVenueDetails(1, "en").blockingGet())
            assertEquals(emptyList<Any>(), database.chatDao.watchMessages("room-1").blockingFirst())
        } finally {
            database.close()
        }
    }
}
