package com.allenex.eventicious.ui.events;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.events.details.EventKey;
import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.registration.info.RegistrationScreen;
import com.allenex.eventicious.ui.splash.SplashScreen;
import com.allenex.eventicious.ui.web.WebScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ooo.shpyu.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event details screen, opened from the events list, shows the event and its buttons;
 * OPEN selects the event and goes on into it, BUY opens the ticket link; the toolbar's back icon
 * goes back to the list, also once the page is dragged up and its header collapsed.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsJobTest {

    private AppRig rig;
    private ViewGroup content;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        open(new AppRig(), "Mobile Summit 2026");
    }

    private void open(final AppRig app, final String title) {
        rig = app;
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        rig.show(new EventsScreen());
        final RecyclerView list = rig.view(R.id.events_view);
        rig.waitFor(() -> AppRig.withText(list, title) != null);
        AppRig.rowOf(AppRig.withText(list, title)).performClick();
        rig.waitFor(() -> rig.top() instanceof EventKey);
        content = rig.view(R.id.root_content_container);
        rig.waitFor(() -> AppRig.withText(content, "Hall A, Riverside Expo Center") != null);
    }

    @After
    public void stop() {
        rig.stop();
    }

    private View button(final int label) {
        final String text = rig.activity.getString(label);
        rig.waitFor(() -> AppRig.withText(content, text) != null);
        return (View) AppRig.withText(content, text).getParent();
    }

    @Test
    public void openSelectsTheEventAndGoesIntoIt() {
        // the body's texts stand out from the light window
        assertTrue(AppRig.contrast((TextView) AppRig.withText(content, "Hall A, Riverside Expo Center")) >= 3);
        button(R.string.event_open).performClick();

        // Nobody is signed in to the event yet, so opening it starts the registration.
        rig.waitFor(() -> rig.top() instanceof RegistrationScreen);
        assertEquals(101L, (long) rig.app().getEventsStorage().getController().observe()
                .map(state -> state.getId()).blockingGet(0L));
    }

    @Test
    public void buyOpensTheTicketLink() {
        final View buy = button(R.string.event_get_tickets);
        rig.settle(() -> buy.getGlobalVisibleRect(new Rect()));
        buy.performClick();

        rig.waitFor(() -> rig.top() instanceof WebScreen);
        final WebView page = webView(rig.view(R.id.root_content_container));
        rig.waitFor(() -> "https://tickets.events.example/101".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeaderReadsOnTheEventsPictureAndItsBackIconGoesBackToTheList() {
        final ImageView background = rig.view(R.id.event_background);
        rig.settle(() -> background.getDrawable() instanceof BitmapDrawable);
        assertTrue(AppRig.standsOut(rig.drawn(rig.view(R.id.event_header_title))) >= 4.5);
        leaveByTheBackIcon(rig);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongTitleBesideTheEventsIconReadsOncePartWayUp() throws Exception {
        rig.stop();
        final File data = AppRig.copyData(folder.newFolder("data"));
        AppRig.edit(data, "events.json", "\"Mobile Summit 2026\"", "\"Fernhollow Orchard Harvest Fair and Cider Market\"");
        open(new AppRig(data), "Fernhollow Orchard Harvest Fair and Cider Market");
        final ImageView icon = rig.view(R.id.event_header_icon);
        rig.settle(() -> icon.getDrawable() instanceof BitmapDrawable);
        // four lines on the test's screen: a header taller than twice the bar
        assertEquals(4, rig.<TextView>view(R.id.event_header_title).getLineCount());
        leaveByTheBackIcon(rig);
    }

    /**
     * The details' back icon stands out from the header; dragged a tenth, a quarter, a half and
     * three quarters up, the page shows the event's title once and reads, the bar's own in the
     * bar or the header's alone, and the icon still stands out; dragged up, the page collapses
     * its header under the bar, which shows only its own title and back icon on the event's
     * colour; the icon goes back to the events.
     */
    static void leaveByTheBackIcon(final AppRig rig) {
        final View back = rig.navigationButton(R.id.event_toolbar);
        assertTrue(AppRig.standsOut(rig.drawn(back)) >= 3);
        final View bar = rig.view(R.id.event_toolbar);
        final View title = rig.view(R.id.event_toolbar_title);
        final View headerTitle = rig.view(R.id.event_header_title);
        final View page = rig.view(R.id.event_date);
        final int[] titleAt = new int[2];
        final int[] headerAt = new int[2];
        for (final double part : new double[] {0.1, 0.25, 0.5, 0.75}) {
            rig.dragUpPart(R.id.event_appbar_layout, page, part);
            assertTrue(AppRig.standsOut(rig.drawn(back)) >= 3);
            title.getLocationInWindow(titleAt);
            headerTitle.getLocationInWindow(headerAt);
            final int[] shown = rig.drawn(title);
            title.setVisibility(View.INVISIBLE);
            if (titleAt[1] + title.getHeight() <= bar.getHeight()) {
                // the bar's own title, whole in the bar, with nothing of the header under it
                assertTrue(AppRig.standsOut(shown) >= 4.5);
                assertEquals(1, AppRig.standsOut(rig.drawn(title)), 0);
            } else {
                // the header's title alone: the bar's own, level with it, is cut away at the bar
                assertTrue(AppRig.standsOut(rig.drawn(headerTitle)) >= 4.5);
                assertArrayEquals(shown, rig.drawn(title));
                assertEquals(headerAt[1], titleAt[1]);
            }
            title.setVisibility(View.VISIBLE);
        }
        rig.collapsedBarShowsOnlyItsTitleAndButton(R.id.event_appbar_layout, page, R.id.event_toolbar, title);

        back.performClick();

        rig.waitFor(() -> rig.top() instanceof EventsScreen);
    }

    private static WebView webView(final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            final WebView found = child instanceof WebView ? (WebView) child
                    : child instanceof ViewGroup ? webView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
