package com.allenex.eventicious.db

import com.allenex.eventicious.db.entities.ChatRoom
import com.allenex.eventicious.db.entities.RatingTables
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.management.ManagementFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Chat rooms as the chat session and the room sync write them while the chat screens watch them.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRoomStoreTest : AppDatabaseTest() {

    @Test
    fun roomMarkedReadWhileTheSyncSavesItInATransactionBothFinish() {
        val chats = database.chatDao()
        val room = RatingTables().apply {
            id = "room-1"
            eventId = this@ChatRoomStoreTest.eventId
            userId = 102
            status = ChatRoom.Status.SYNCED
            unreadCount = 2
        }
        chats.saveRoom(room).blockingAwait()
        val databaseThread = Single.fromCallable { Thread.currentThread() }.subscribeOn(database.scheduler).blockingGet()

        // Once the chats list has the change, the sync saves the room as the server sent it, and
        // the list goes on when the sync stands at a lock the list's thread holds (or is done).
        val synced = CountDownLatch(1)
        val listed = chats.watchRooms(eventId).skip(1).take(1).subscribe {
            chats.runInTransaction(chats.addMember(RatingTables().apply { id = room.id; status = ChatRoom.Status.SYNCED }, 101))
                .subscribe { synced.countDown() }
            while (synced.count > 0 && ManagementFactory.getThreadMXBean()
                    .getThreadInfo(databaseThread.id).lockOwnerId != Thread.currentThread().id) {
                Thread.sleep(10)
            }
        }
        val badge = chats.watchCount(eventId).test()

        val marked = CountDownLatch(1)
        Thread {
            room.unreadCount = 0
            chats.updateRoom(room).blockingAwait()
            marked.countDown()
        }.start()

        assertTrue(marked.await(10, TimeUnit.SECONDS))
        assertTrue(synced.await(10, TimeUnit.SECONDS))
        assertEquals(0, badge.awaitCount(2).values()[1])
        listed.dispose()
        badge.dispose()
    }
}
