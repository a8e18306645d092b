package com.allenex.eventicious.services.event;

import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.ui.AppRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 25: while the app is in the foreground with an event selected, the event's surveys come
 * down from the backend and are linked to their sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysJobTest {
    private static final long EVENT = 101;

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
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
}
