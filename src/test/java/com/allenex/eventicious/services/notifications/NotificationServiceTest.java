/*
 * Creates NotificationService through Robolectric and feeds it RemoteMessages built from key and
 * value pairs, each one handled on a new thread that the test joins. After idling the main looper,
 * the tests read the posted notifications from the NotificationManager shadow. They tell them
 * apart by the object stored under the "notification" extra of each content intent. The tests
 * cover the alert, web and chat kinds, repeated pushes of one message, a push for the chat on
 * screen, and a type that shows nothing.
 */
package com.allenex.eventicious.services.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.attendees.AttendeeJobsTest;
import com.allenex.eventicious.ui.chat.attendee.AttendeeChat;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes go in through the push service, as the push library hands them over: on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One service instance receives every push of a test.
        service = Robolectric.setupService(NotificationService.class);
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    @Test
    public void eachKindOfPushBecomesItsNotificationOnTheAppChannel() throws Exception {
        push("type", "alert", "title", "Keynote moved", "message", "The keynote starts in hall B", "eventId", "101");
        push("type", "web", "title", "Rate the day", "message", "Two minutes", "url", "https://events.example/survey",
                "eventId", "101");
        push(chat("m1", "room-1", "See you at the stand"));
        // Runs the work the pushes queued on the main looper before anything is counted.
        shadowOf(Looper.getMainLooper()).idle();

        final List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(3, posted.size());
        assertNotNull(manager.getNotificationChannel("eventicious"));
        final Map<Class<?>, Notification> byKind = new HashMap<>();
        for (Notification notification : posted) {
            assertEquals("eventicious", notification.getChannelId());
            // Keyed by the class of the tapped object; the three pushes are of three different
            // kinds, so no entry is overwritten.
            byKind.put(tapped(notification).getClass(), notification);
        }

        final Notification alert = byKind.get(NotificationAlert.class);
        // an alert reads as a message of the app: its title is the message text
        assertEquals("Keynote moved", NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(alert).getMessages().get(0).getText().toString());
        // The message body travels in getMessage2 of the tapped alert.
        assertEquals("The keynote starts in hall B", ((NotificationAlert) tapped(alert)).getMessage2());

        final Notification web = byKind.get(NotificationWeb.class);
        assertEquals("https://events.example/survey", ((NotificationWeb) tapped(web)).getUrl());

        final Notification chat = byKind.get(NotificationChatMessage.class);
        assertEquals("room-1", ((NotificationChatMessage) tapped(chat)).getRoomId());
        // The chat text is the notification's EXTRA_TEXT.
        assertEquals("See you at the stand", chat.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
    }

    /**
     * In the background, three contacts write in rooms the app stores: the push's own save of each
     * room leaves every notification standing; a repeated push of one message replaces its own.
     */
    @Test
    public void eachMessageKeepsItsNotificationAndARepeatedPushReplacesIt() throws Exception {
        final EventDao.ChatDao chats = App.getApp(app).getAppComponent().getDatabase().getChatDao();
        // Stored before the pushes, so each push finds its room already saved.
        for (String roomId : new String[]{"room-1", "room-2", "room-3"}) {
            chats.saveRoom(AttendeeJobsTest.room(roomId, 42, roomId, 1000)).blockingAwait();
        }
        push(chat("m1", "room-1", "Hello", "5001"));
        push(chat("m2", "room-2", "Lunch?", "5002"));
        push(chat("m3", "room-3", "Are you at the stand?", "5003"));
        // The same message id "m3" again: the count below stays at 3, not 4.
        push(chat("m3", "room-3", "Are you at the stand?", "5003"));
        settle();

        final Set<String> rooms = new HashSet<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            rooms.add(((NotificationChatMessage) tapped(notification)).getRoomId());
        }
        assertEquals(new HashSet<>(Arrays.asList("room-1", "room-2", "room-3")), rooms);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aMessageOfTheChatOnScreenShowsNoNotification() throws Exception {
        // Uses the whole app, so that a chat screen can be on top.
        final AppRig rig = new AppRig();
        try {
            rig.app().getDatabase().getChatDao().saveRoom(AttendeeJobsTest.room("room-2", 42, "Carla", 1000)).blockingAwait();
            // The screen's key carries 5001 and "Anna Berg", the same attendee and name as push
            // "m1", which is then expected to show nothing.
            rig.show(new AttendeeChat(101, 5001, "Anna Berg"));

            push(chat("m1", "room-1", "Hello", "5001"));
            push(chat("m2", "room-2", "Lunch?", "5002"));
            // Waits for the first notification, then settles so that a late one would also appear.
            rig.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
            // the save of the stored room leaves its notification in front too
            settle();

            final List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            // The single notification left comes from "room-2", sent by 5002.
            assertEquals("room-2", ((NotificationChatMessage) tapped(posted.get(0))).getRoomId());
        } finally {
            rig.stop();
        }
    }

    @Test
    public void aPushOfAnotherTypeShowsNothing() throws Exception {
        // A "survey" type is not one the service shows.
        push("type", "survey", "title", "Rate the day");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * The notification a tap hands to the main screen.
     */
    private static NotificationBase tapped(Notification notification) {
        final Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return intent.getParcelableExtra("notification");
    }

    /**
     * Runs the main looper for a second while the pushes' saves and the app's watchers of them run.
     */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling and 100 ms sleeps, about a second, then a last idle for work queued
        // during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] chat(String messageId, String roomId, String text) {
        // The sender defaults to attendee "5001".
        return chat(messageId, roomId, text, "5001");
    }

    private static String[] chat(String messageId, String roomId, String text, String attendeeId) {
        // Alternating keys and values, as push reads them; the title carries "101", and createdAt
        // is milliseconds written as text.
        return new String[]{"type", "chat", "title", "101", "name", "Anna Berg", "message", text,
                "messageId", messageId, "roomId", roomId, "createdAt", "1700000000000", "eventId", "101",
                "attendeeId", attendeeId, "profileId", "42"};
    }

    private void push(String... keysAndValues) throws Exception {
        final Map<String, String> data = new HashMap<>();
        // Even positions are keys and odd positions their values; an odd count throws at the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final RemoteMessage message = new RemoteMessage.Builder("push@events.example").setData(data).build();
        final Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        // join waits at most 10 seconds; a push still running after that is not awaited, and later
        // checks may miss its notification.
        worker.join(10000);
    }
}
