package com.allenex.eventicious.services.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.chat.attendee.AttendeeChat;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        service = Robolectric.setupService(NotificationService.class);
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    @Test
    public void eachKindOfPushBecomesItsNotificationOnTheAppChannel() throws Exception {
        push("type", "alert", "title", "Keynote moved", "message", "The keynote starts in hall B", "eventId", "101");
        push("type", "web", "title", "Rate the day", "message", "Two minutes", "url", "https://events.example/survey",
                "eventId", "101");
        push(chat("m1", "room-1", "See you at the stand"));
        shadowOf(Looper.getMainLooper()).idle();

        final List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(3, posted.size());
        assertNotNull(manager.getNotificationChannel("eventicious"));
        final Map<Class<?>, Notification> byKind = new HashMap<>();
        for (Notification notification : posted) {
            assertEquals("eventicious", notification.getChannelId());
            byKind.put(tapped(notification).getClass(), notification);
        }

        final Notification alert = byKind.get(NotificationAlert.class);
        // an alert reads as a message of the app: its title is the message text
        assertEquals("Keynote moved", NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(alert).getMessages().get(0).getText().toString());
        assertEquals("The keynote starts in hall B", ((NotificationAlert) tapped(alert)).getMessage2());

        final Notification web = byKind.get(NotificationWeb.class);
        assertEquals("https://events.example/survey", ((NotificationWeb) tapped(web)).getUrl());

        final Notification chat = byKind.get(NotificationChatMessage.class);
        assertEquals("room-1", ((NotificationChatMessage) tapped(chat)).getRoomId());
        assertEquals("See you at the stand", chat.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
    }

    @Test
    public void aSecondMessageOfTheSameChatUpdatesItsNotification() throws Exception {
        push(chat("m1", "room-1", "Hello"));
        push(chat("m2", "room-1", "Are you at the stand?"));
        shadowOf(Looper.getMainLooper()).idle();

        final List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Are you at the stand?", posted.get(0).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        push(chat("m3", "room-2", "Lunch?"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aMessageOfTheChatOnScreenShowsNoNotification() throws Exception {
        final AppRig rig = new AppRig();
        try {
            rig.show(new AttendeeChat(101, 5001, "Anna Berg"));

            push(chat("m1", "room-1", "Hello", "5001"));
            push(chat("m2", "room-2", "Lunch?", "5002"));
            rig.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());

            final List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("room-2", ((NotificationChatMessage) tapped(posted.get(0))).getRoomId());
        } finally {
            rig.stop();
        }
    }

    @Test
    public void aPushOfAnotherTypeShowsNothing() throws Exception {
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

    private static String[] chat(String messageId, String roomId, String text) {
        return chat(messageId, roomId, text, "5001");
    }

    private static String[] chat(String messageId, String roomId, String text, String attendeeId) {
        return new String[]{"type", "chat", "title", "101", "name", "Anna Berg", "message", text,
                "messageId", messageId, "roomId", roomId, "createdAt", "1700000000000", "eventId", "101",
                "attendeeId", attendeeId, "profileId", "42"};
    }

    private void push(String... keysAndValues) throws Exception {
        final Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final RemoteMessage message = new RemoteMessage.Builder("push@events.example").setData(data).build();
        final Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        worker.join(10000);
    }
}
