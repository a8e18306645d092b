package com.allenex.eventicious.services.event;

import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.session.SessionKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Instant;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * While the app is in the foreground with an event selected, the event's surveys come
 * down from the backend and are linked to their sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobTest {
    private static final long EVENT = 101;

    private AppRig rig;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        final File data = AppRig.copyData(folder.newFolder("data"));
        // The surveys are dated at their sessions; here later than now.
        AppRig.edit(data, "surveys.json", "\"date\": \"2026-", "\"date\": \"2999-");
        rig = new AppRig(data);
    }

    @After
    public void stop() {
        rig.stop();
    }

    private List<Survey> surveysOf(final long sessionId) {
        return rig.app().getDatabase().surveys().findSurveys(EVENT, sessionId).blockingFirst();
    }

    @Test
    public void selectingAnEventSyncsItsSurveys() {
        rig.selectEvent(EVENT);

        rig.waitFor(() -> !surveysOf(1001).isEmpty());
        assertEquals("How was the keynote?", surveysOf(1001).get(0).getTitle());
        assertEquals(Survey.Status.STARTED, surveysOf(1001).get(0).getStatus());
        // The workshop's survey was withdrawn on the server.
        assertTrue(surveysOf(1002).isEmpty());
    }

    /** A survey published while the app runs reaches its session with the next sync (the open session's). */
    @Test
    public void aSurveyPublishedLaterComesWithTheNextSync() {
        rig.selectEvent(EVENT);
        rig.waitFor(() -> !surveysOf(1001).isEmpty());

        rig.backend.addSurvey("{\"id\": 74, \"eventId\": 101, \"title\": \"Rate the speaker\", \"sessionIds\": [1001],"
                + " \"updatedAt\": \"" + Instant.now() + "\"}");
        rig.show(new SessionKey(1001, "Keynote: apps that work offline"));

        rig.waitFor(() -> surveysOf(1001).size() == 2);
    }
}
