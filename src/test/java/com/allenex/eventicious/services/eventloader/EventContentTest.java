package com.allenex.eventicious.services.eventloader;

import android.os.Looper;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.event.EventStringsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import eventbackend.EventBackend;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: selecting an event downloads its content into the database through the app's own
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
        data = folder.newFolder("data");
        final Path from = new File("stubs/servers/eventbackend/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                final Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        backend = new EventBackend(data);
        backend.start(0);
        System.setProperty("eventicious.server", "http://localhost:" + backend.getPort());
        app = App.getApp(RuntimeEnvironment.getApplication()).getAppComponent();
    }

    @After
    public void stop() {
        System.clearProperty("eventicious.server");
        backend.stop();
    }

    @Test
    public void selectingAnEventStoresItsContentAndAnUnchangedVersionLoadsNothingNew() throws Exception {
        select();

        final StoreProvider db = app.getDatabase();
        assertEquals(3, sessions().length);
        assertEquals("Closing panel", sessions()[2].getTitle());
        assertTrue(db.getDataStore().findVenueDetails(EVENT, "en").blockingGet().getVersion() != null);
        assertEquals(6, app.getEventsStorage().getSettingsStorage().loadSettings(EVENT, "en").blockingGet().getComponents().size());
        assertEquals("Sign in", new EventStringsStore(app.getContext().getFilesDir()).loadStrings(EVENT, "en")
                .blockingGet().getRegistrationInfo().getTitle());
        assertEquals("Testing", db.tagDao().findSpeakers(EVENT).blockingFirst().get(2).getName());
        assertEquals(2, db.mapDao().findAllLinks(EVENT).blockingFirst().size());
        assertEquals("Boris", db.attendeeDao().findAttendeeInEvent(EVENT, 5002).blockingFirst().getFirstName());

        edit("UpdatedContent.json", "Closing panel", "Closing talk");
        select();
        assertEquals("Closing panel", sessions()[2].getTitle());

        edit("ConferenceInfo.json", "2026-08-20", "2026-08-21");
        select();
        assertEquals("Closing talk", sessions()[2].getTitle());
    }

    private Session[] sessions() {
        return app.getDatabase().sessionDao().findSessionsByDay(EVENT, "device-1").blockingFirst().toArray(new Session[0]);
    }

    private void edit(final String name, final String from, final String to) throws IOException {
        final Path file = data.toPath().resolve("content/101/en/" + name);
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Selects the event as the events list does, running the main looper until the load is done.
     */
    private void select() throws InterruptedException {
        final TestObserver<Void> done = app.getEventsStorage().getController().select(EVENT).test();
        for (int i = 0; i < 300 && done.valueCount() + done.errorCount() + done.completions() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        done.assertComplete();
    }
}
