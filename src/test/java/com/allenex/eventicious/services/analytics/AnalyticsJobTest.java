/*
 * Starts the app through AppRig, waits past the splash screen, selects event 101 and then checks
 * the analytics hits, read from Robolectric's captured log under the GoogleAnalytics tag. The rig
 * is stopped after each test.
 */
package com.allenex.eventicious.services.analytics;

import android.os.Looper;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics follow the screens the app shows; a screen with a name is tracked, and a
 * newly selected event reports its content as updated on that screen, under the event's brand and id.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    /**
     * Collects the message of each log entry under that tag, one per hit, in logged order.
     */
    private static List<String> hits() {
        final List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void tracksTheShownScreenAndTheEventsContentOnIt() {
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        final Analytics analytics = rig.app().getAnalytics();
        assertEquals("Auth: Terms", analytics.getScreenName());

        rig.selectEvent(101);
        // Advances the main looper's clock by two seconds so delayed analytics work has run before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        final List<String> hits = hits();
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("&t=screenview") && hit.contains("&cd=Auth: Terms")));
        // The content update must carry the screen name and the event's title and id together in
        // one hit.
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> hit.contains("&ea=Content updated")
                && hit.contains("&el=Auth: Terms") && hit.contains("&cd1=Mobile Summit") && hit.contains("&cd2=101")));
    }
}
