/*
 * Runs the app's own event controller against a local EventBackend that serves a per-test copy of
 * the stub data, then reads the stored result back through the app component's daos and stores.
 * The select helper subscribes to the controller's select and keeps idling the main looper until
 * the load ends. Editing the copied JSON between selects shows which file decides a reload: a
 * change to the content file alone stays unseen until the conference info changes too.
 */
package com.allenex.eventicious.services.eventloader;

import android.os.Looper;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.event.EventStringsStore;
import com.allenex.eventicious.ui.AppRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import eventbackend.EventBackend;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Selecting an event downloads its content into the database through the app's own
 * services, and a second run downloads again only when the server's data version changed.
 */
@RunWith(RobolectricTestRunner.class)
public class EventContentTest {
    private static final long EVENT = 101;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private EventBackend backend;
    private App.AppComponent app;

    @Before
    public void start() throws Exception {
        // A fresh copy for each test, so the edits below never touch the shared stub files.
        data = AppRig.copyData(folder.newFolder("data"));
        backend = new EventBackend(data);
        backend.start(0);
        System.setProperty("eventicious.server", "http://localhost:" + backend.getPort());
        // The component is fetched only after the property holds this backend's address.
        app = App.getApp(RuntimeEnvironment.getApplication()).getAppComponent();
    }

    @After
    public void stop() {
        System.clearProperty("eventicious.server");
        backend.stop();
    }

    @Test
    public void selectingAnEventStoresItsContentAndAnUnchangedVersionLoadsNothingNew() throws Exception {
        select(EVENT).assertComplete();

        final StoreProvider db = app.getDatabase();
        // The event has three sessions; the third in day order is the closing panel that is edited
        // below.
        assertEquals(3, sessions().length);
        assertEquals("Closing panel", sessions()[2].getTitle());
        assertTrue(db.getDataStore().findVenueDetails(EVENT, "en").blockingGet().getVersion() != null);
        assertEquals(6, app.getEventsStorage().getSettingsStorage().loadSettings(EVENT, "en").blockingGet().getComponents().size());
        assertEquals("Sign in", new EventStringsStore(app.getContext().getFilesDir()).loadStrings(EVENT, "en")
                .blockingGet().getRegistrationInfo().getTitle());
        assertEquals("Testing", db.tagDao().findSpeakers(EVENT).blockingFirst().get(2).getName());
        assertEquals(2, db.mapDao().findAllLinks(EVENT).blockingFirst().size());
        assertEquals("Boris", db.attendeeDao().findAttendeeInEvent(EVENT, 5002).blockingFirst().getFirstName());

        // Edits only the content file, so the next select must keep the old title.
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "Closing panel", "Closing talk");
        select(EVENT).assertComplete();
        assertEquals("Closing panel", sessions()[2].getTitle());

        // Changing the conference date makes the next select load again, and that load picks up
        // the earlier content edit: "Closing talk".
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        select(EVENT).assertComplete();
        assertEquals("Closing talk", sessions()[2].getTitle());
    }

    /**
     * Without the server an event opens from what is stored; an event never loaded can't open.
     */
    @Test
    public void withoutTheServerAStoredEventOpensAndANewOneFails() throws Exception {
        select(EVENT).assertComplete();
        // Points the app at a port where the test expects nothing to answer.
        System.setProperty("eventicious.server", "http://localhost:1");

        select(EVENT).assertComplete();
        assertEquals(3, sessions().length);
        // Event 102 was never stored, so its select ends in exactly one error.
        assertEquals(1, select(102).errorCount());
    }

    /**
     * An event first opened without the server opens once the server is back, here with an app
     * language ("ru") the event has no content in, so the server sends its "en" content.
     */
    @Test
    @Config(qualifiers = "ru-rRU")
    public void anEventFirstOpenedWithoutTheServerOpensWhenItIsBack() throws Exception {
        // Kept so the working backend can be restored after the failed first select.
        final String server = System.getProperty("eventicious.server");
        System.setProperty("eventicious.server", "http://localhost:1");
        assertEquals(1, select(EVENT).errorCount());

        System.setProperty("eventicious.server", server);
        select(EVENT).assertComplete();
        assertEquals(6, app.getEventsStorage().getController().observe().blockingGet().getSettings().blockingFirst().getComponents().size());
    }

    private Session[] sessions() {
        // Read with the device id "device-1" and turned into an array for indexing.
        return app.getDatabase().sessionDao().findSessionsByDay(EVENT, "device-1").blockingFirst().toArray(new Session[0]);
    }

    /**
     * Selects the event as the events list does, running the main looper until the load is done.
     */
    private TestObserver<Void> select(final long eventId) throws InterruptedException {
        // Polls for at most 300 rounds of 100 ms, about 30 seconds, and stops at the first value,
        // error or completion; each round idles the main looper so work queued there can run. The
        // observer is returned even if the load never ended, and in that case the caller's
        // assertComplete fails.
        final TestObserver<Void> done = app.getEventsStorage().getController().select(eventId).test();
        for (int i = 0; i < 300 && done.valueCount() + done.errorCount() + done.completions() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return done;
    }
}
