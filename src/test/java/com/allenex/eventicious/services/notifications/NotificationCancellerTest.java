/*
 * Posts notifications whose ids are the hash codes of chat room ids, then builds a
 * NotificationCanceller over the chat dao. It checks that notifications of stored rooms are
 * cancelled, first those already saved and then a room saved afterwards, while an id that matches
 * no room stays. Rx io and main-thread work runs on the calling thread in this test.
 */
package com.allenex.eventicious.services.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.entities.RatingTables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationCancellerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;
    private EventDatabase database;

    @Before
    public void setUp() {
        // With trampoline schedulers, the notifications of rooms already stored are gone by the
        // time the constructor returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The notifications below are built on this channel id.
        manager.createNotificationChannel(new NotificationChannel("eventicious", "Events", NotificationManager.IMPORTANCE_HIGH));
        database = new EventDatabase(app);
    }

    @After
    public void tearDown() {
        // Reset so that the trampoline handlers do not reach later tests.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void theChatNotificationsOfTheSavedRoomsGoAway() throws InterruptedException {
        final EventDao.ChatDao chats = database.getChatDao();
        chats.saveRoom(room("room-1")).blockingAwait();
        post("room-1".hashCode());
        post("room-2".hashCode());
        // Id 7 belongs to no saved room and is expected to stay.
        post(7);

        // The canceller starts working from its constructor; the instance is not kept.
        new NotificationCanceller(app, chats);

        // the rooms already stored, at once
        assertNull(shadowOf(manager).getNotification("room-1".hashCode()));
        assertNotNull(shadowOf(manager).getNotification("room-2".hashCode()));

        // and each room as the chat stores it, soon after (the stored change reaches the watch on
        // another thread)
        chats.saveRoom(room("room-2")).blockingAwait();
        // Waits up to 5 seconds, checking every 10 ms, for the later save to reach the canceller.
        final long end = System.currentTimeMillis() + 5000;
        while (shadowOf(manager).getNotification("room-2".hashCode()) != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNull(shadowOf(manager).getNotification("room-2".hashCode()));
        assertNotNull(shadowOf(manager).getNotification(7));
        // Of the three notifications posted, only id 7 is left.
        assertEquals(1, shadowOf(manager).size());
    }

    private void post(int id) {
        manager.notify(id, new Notification.Builder(app, "eventicious").setSmallIcon(android.R.drawable.ic_dialog_info).build());
    }

    private static RatingTables room(String id) {
        // A room needs only its id, event and user here.
        final RatingTables room = new RatingTables();
        room.setId(id);
        room.setEventId(101);
        room.setUserId(42);
        return room;
    }
}
