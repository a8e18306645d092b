package com.allenex.eventicious.ui.schedule;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.services.event.ScheduleItemProvider;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.session.SessionKey;
import com.allenex.eventicious.ui.splash.SplashScreen;
import com.allenex.eventicious.ui.web.WebScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the event's schedule component shows the sessions by day and hall, with the event's
 * advert; a session opens its details, the advert its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ScheduleJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        rig = new AppRig();
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        rig.selectEvent(101);
        final ScheduleItemProvider schedule = (ScheduleItemProvider) rig.app().getEventsStorage().getController()
                .observeState().switchMap(state -> state.getComponents()).blockingFirst()
                .stream().filter(handler -> handler instanceof ScheduleItemProvider)
                .findFirst().get();
        rig.show(schedule.createScreen());
    }

    @After
    public void stop() {
        rig.stop();
    }

    /**
     * Waits as the rig does, letting the main looper's clock run so that layout passes happen.
     */
    private void settle(final Callable<Boolean> condition) {
        rig.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private View shown(final int listId, final String text) {
        final RecyclerView list = rig.view(listId);
        settle(() -> AppRig.withText(list, text) != null);
        return AppRig.withText(list, text);
    }

    @Test
    public void showsTheSessionsOfTheChosenDayAndHallAndOpensOne() {
        // The first day is chosen: its two sessions in both halls, not the next day's.
        shown(R.id.sessions_days_view, "15");
        shown(R.id.sessions_view, "Keynote: apps that work offline");
        shown(R.id.sessions_view, "Workshop: testing sync");
        assertNull(AppRig.withText(rig.view(R.id.sessions_view), "Closing panel"));

        AppRig.rowOf(shown(R.id.locations_view, "Room 204")).performClick();
        settle(() -> AppRig.withText(rig.view(R.id.sessions_view), "Keynote") == null);
        shown(R.id.sessions_view, "Workshop: testing sync");

        AppRig.rowOf(shown(R.id.sessions_days_view, "15")).performClick();
        settle(() -> AppRig.withText(rig.view(R.id.sessions_view), "Workshop") == null);
        AppRig.rowOf(shown(R.id.sessions_view, "Closing panel")).performClick();
        rig.waitFor(() -> rig.top() instanceof SessionKey);
        assertEquals(1003L, ((SessionKey) rig.top()).getSessionId());
    }

    @Test
    public void theAdvertOpensItsLink() {
        final RecyclerView sessions = rig.view(R.id.sessions_view);
        settle(() -> sessions.getChildCount() > 0
                && sessions.getChildAt(0) instanceof com.allenex.eventicious.ui.schedule.common.AdvertTextView);

        sessions.getChildAt(0).performClick();

        rig.waitFor(() -> rig.top() instanceof WebScreen);
    }
}
