/*
 * Sets up chat settings and profiles through the real App component, then watches its session
 * registry while an activity moves from the foreground to stopped. A session is expected only for
 * an event whose stored chat component lists a group that the event's profile belongs to. Both the
 * registry and the sessions change asynchronously, so each check polls through await, 20 ms apart
 * and up to 30 s. Each test launches its own ChatServer on a free port and removes the setting
 * afterwards.
 */
package com.allenex.eventicious.services.chats;

import android.app.Activity;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.entities.CategoryRecord;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's chat sessions as the app keeps them (App → SessionManager): one per signed-in event
 * whose chat component the profile's groups may see, while the app is in the foreground, logged
 * in on the replacement chat server that the chat setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.launch(0);
        System.setProperty(ChatConfig.SETTING, server.url());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ChatConfig.SETTING);
        server.stop(1000);
    }

    @Test
    public void sessionRunsForEventsWhoseChatTheProfileSeesWhileInTheForeground() throws Exception {
        // The app's own component, so the settings and profiles land in the storage it reads.
        final App.AppComponent app = App.getApp(RuntimeEnvironment.getApplication()).getAppComponent();
        saveChatSettings(app, 9, 3);   // the chat of event 9 is for group 3: the profile is in it
        saveChatSettings(app, 10, 4);  // the chat of event 10 is for group 4: the profile is in 5
        saveProfile(app, 501, 9, 3);
        saveProfile(app, 601, 10, 5);
        saveProfile(app, 701, 11, 3);  // the settings of event 11 are not stored yet
        final ChatServices.SessionRegistry sessions = app.getChatServices().getSessionRegistry();
        // Building and setting up an activity brings the app to the foreground, which lets
        // sessions start.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        // Waits until exactly one session is open; events 10 and 11 must not add any.
        final ChatServices.Session session = await(() -> {
            final List<ChatServices.Session> open = sessions.sessionsFlow().blockingFirst();
            return open.size() == 1 ? open.get(0) : null;
        });
        assertEquals(9, session.getEventId());
        await(() -> session.observeState().blockingFirst() == ChatServices.Session.State.STARTED ? true : null);
        // No session exists for event 10, whose chat group the profile is not in.
        assertTrue(sessions.findSession(10).isEmpty().blockingGet());

        // Pausing and stopping the only activity sends the app to the background.
        activity.pause().stop();
        await(() -> sessions.sessionsFlow().blockingFirst().isEmpty() ? true : null);
        // The session that was running has begun stopping once it is out of the registry.
        assertEquals(ChatServices.Session.State.STOPPING, session.observeState().blockingFirst());
    }

    /**
     * Stores event settings whose only component is a Chat one visible to the given group, under
     * the locale the configuration currently reports.
     */
    private static void saveChatSettings(App.AppComponent app, long eventId, long group) {
        final String locale = app.getConfigurationManager().observe().blockingFirst().getTag();
        // For example, group 3 gives {"components":[{"type":"Chat","acl":[3]}]}.
        final String json = "{\"components\":[{\"type\":\"Chat\",\"acl\":[" + group + "]}]}";
        app.getEventsStorage().getSettingsStorage()
                .saveSettings(eventId, locale, new Gson().fromJson(json, EventSettings.class)).blockingAwait();
    }

    /**
     * Stores the attendee's profile for the event with one group in its acl, through the database
     * the app itself uses.
     */
    private static void saveProfile(App.AppComponent app, long attendeeId, long eventId, long group) {
        final CategoryRecord profile = new CategoryRecord();
        profile.setId(attendeeId);
        profile.setEventId(eventId);
        profile.setAcl(Collections.singletonList(group));
        app.getDatabase().getNotificationDao().saveNotification(profile).blockingAwait();
    }

    /**
     * Retries every 20 ms for up to 30 s and returns the first non-null value; fail throws on
     * time-out, so the null return is never reached.
     */
    private static <T> T await(Callable<T> read) throws Exception {
        final long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            final T value = read.call();
            if (value != null)
                return value;
            Thread.sleep(20);
        }
        fail("Timed out");
        return null;
    }
}
