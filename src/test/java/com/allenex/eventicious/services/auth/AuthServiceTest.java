/*
 * Builds the sign-in component as the app does and runs it against an EventBackend started on a
 * free port from the stub data directory, with a fresh EventDatabase and StateStore per test.
 * sendPin asks the API for a pin status and then reads the pin the backend issued, so sign-in goes
 * through the same request the app makes. The tests follow the state across the current-user
 * store, the API client's authorization and the database, and the order of the auth actions.
 * Teardown closes the database, clears the server property and stops the backend.
 */
package com.allenex.eventicious.services.auth;

import android.content.Context;
import android.provider.Settings;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.api.ApiServicesFactoryKt;
import com.allenex.eventicious.api.AzureApiSettings;
import com.allenex.eventicious.api.MobileApiSettings;
import com.allenex.eventicious.api.model.user.AuthException;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import eventbackend.EventBackend;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in state as the app builds it (AuthComponentImpl over the API client, the database and the
 * state store), against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    /**
     * Event and attendee ids the stub data is expected to know; attendee 5002 signs in as "Boris".
     */
    private static final long EVENT = 101;
    private static final long ATTENDEE = 5002;

    private EventBackend backend;
    private ApiServices api;
    private EventDatabase database;
    private AuthComponent auth;

    @Before
    public void start() throws Exception {
        backend = new EventBackend(new File("stubs/servers/eventbackend/data"));
        // Port 0 lets the backend pick a free port, which is read back for the server property.
        backend.start(0);
        System.setProperty("eventicious.server", "http://localhost:" + backend.getPort());
        api = ApiServicesFactoryKt.createApiServices(new MobileApiSettings("1", "https", "api.events.example", null),
                new AzureApiSettings("https", "mobile.events.example", "local-app-key",
                        "attendees", "questions", "questionLikes", 2),
                null, false);
        final Context context = RuntimeEnvironment.getApplication();
        // A fixed device id, so the component sees the same ANDROID_ID in every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        database = new EventDatabase(context);
        auth = new AuthComponentImpl(context, api, database, new StateStore(context));
    }

    @After
    public void stop() {
        database.close();
        System.clearProperty("eventicious.server");
        backend.stop();
    }

    /**
     * Requests the pin status for the attendee, blocking until it is answered so the backend has
     * issued a pin, then returns that pin from the backend.
     */
    private String sendPin(final long eventId, final long attendeeId) {
        api.getProfile().getPinStatus(eventId, String.valueOf(attendeeId)).blockingGet();
        return backend.lastPin(eventId, attendeeId);
    }

    @Test
    public void pinSignInKeepsTheUserAndSignOutForgetsIt() {
        // Subscribed before sign-in so both the LOGIN and the LOGOUT actions are recorded, in
        // order.
        final TestObserver<AuthAction> actions = auth.getAuthService().observeActions().test();

        final ProfileEntity profile = auth.getAuthService().loginWithPin(EVENT, sendPin(EVENT, ATTENDEE)).blockingGet();

        assertEquals("Boris", profile.getFirstName());
        assertTrue(auth.getCurrentUserStore().hasCurrentUser(EVENT));
        // The API client's authorization follows the stored current user after sign-in.
        assertEquals(auth.getCurrentUserStore().getCurrentUser(EVENT), api.getMobileApiSettings().getAuthorization());
        assertEquals("Boris", auth.getAuthService().searchLogin2(EVENT).blockingGet().getFirstName());

        auth.getAuthService().logout(EVENT).blockingAwait();

        assertFalse(auth.getCurrentUserStore().hasCurrentUser(EVENT));
        assertNull(api.getMobileApiSettings().getAuthorization());
        // Sign-out also removes the event's record that watchById reads.
        assertNull(database.getNotificationDao().watchById(EVENT).blockingGet());
        assertEquals(AuthAction.Type.LOGIN, actions.values().get(0).getType());
        assertEquals(AuthAction.Type.LOGOUT, actions.values().get(1).getType());
    }

    @Test
    public void aWrongPinKeepsNobody() throws Exception {
        sendPin(EVENT, ATTENDEE);

        // A pin the backend did not issue fails with AuthException within ten seconds.
        auth.getAuthService().loginWithPin(EVENT, "000000").test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(AuthException.class);

        assertFalse(auth.getCurrentUserStore().hasCurrentUser(EVENT));
        // No profile is stored for the event either.
        assertNull(auth.getAuthService().searchLogin2(EVENT).blockingGet());
    }

    @Test
    public void quickStartCarriesTheAccountToAnotherEvent() {
        final ProfileEntity account = auth.getAuthService().loginWithPin(EVENT, sendPin(EVENT, ATTENDEE)).blockingGet();

        // Quick start reuses the account from event 101 for event 102 without another pin.
        final ProfileEntity profile = auth.getAuthService().quickLogin2(102, account).blockingGet();

        assertEquals("Boris", profile.getFirstName());
        assertEquals(102, profile.getEventId());
        assertNotNull(auth.getCurrentUserStore().getCurrentUser(102));
        // The first event's sign-in is kept alongside the new one.
        assertTrue(auth.getCurrentUserStore().hasCurrentUser(EVENT));
    }
}
