package com.allenex.eventicious.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import flow.Flow;
import flow.History;

import ooo.shpyu.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts on the splash screen, which hands over to the first screen; back from the
 * root screen leaves the app; the events list shows when its events can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void splashHandsOverToTheFirstScreen() {
        assertTrue(rig.top() instanceof SplashScreen);
        assertNotNull(rig.activity.findViewById(ooo.shpyu.R.id.root_content_container));

        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        // The first screen's view is the one shown in the content container.
        final android.view.ViewGroup content = rig.view(ooo.shpyu.R.id.root_content_container);
        assertTrue(content.getChildCount() > 0);
    }

    /**
     * When the events can't be had at the start, the events list's error state shows its mark and
     * text on the window, and a tap on it loads the list again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEventsListThatFailsToLoadShowsItsErrorReadablyAndATapRetries() throws Exception {
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        final String server = System.getProperty("eventicious.server");
        System.setProperty("eventicious.server", AppRig.unreachable());
        rig.show(new EventsScreen());

        final View error = rig.view(R.id.loading_error);
        rig.settle(error::isShown);
        assertTrue(AppRig.standsOut(rig.drawn(error)) >= 3);
        assertTrue(AppRig.standsOut(rig.drawn(rig.view(R.id.loading_description))) >= 4.5);

        System.setProperty("eventicious.server", server);
        rig.view(R.id.events_loading_view).performClick();
        final RecyclerView list = rig.view(R.id.events_view);
        rig.settle(() -> !error.isShown() && AppRig.withText(list, "Mobile Summit 2026") != null && list.isShown());
    }

    @Test
    public void backFromTheRootScreenFinishesTheActivity() {
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        final Object first = rig.top();
        Flow.get(rig.activity).setHistory(History.single(first), flow.Direction.REPLACE);
        rig.waitFor(() -> Flow.get(rig.activity).getHistory().size() == 1);

        rig.activity.onBackPressed();

        assertTrue(rig.activity.isFinishing());
    }

    @Test
    public void backWithAScreenBelowGoesBackInsteadOfLeaving() {
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        final Object first = rig.top();
        rig.show(new com.allenex.eventicious.ui.events.list.EventsScreen());

        rig.activity.onBackPressed();
        rig.waitFor(() -> rig.top() == first);

        assertFalse(rig.activity.isFinishing());
    }
}
