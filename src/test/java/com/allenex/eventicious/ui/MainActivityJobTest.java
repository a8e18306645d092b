package com.allenex.eventicious.ui;

import com.allenex.eventicious.ui.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flow.Flow;
import flow.History;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the app starts on the splash screen, which hands over to the first screen; back from the
 * root screen leaves the app.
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
