package com.allenex.eventicious.ui.events;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.events.details.EventKey;
import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.splash.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The events list shows the backend's listed events and a tap opens one; the search button
 * opens the search, whose online results are merged with the stored events, and a private event's
 * code makes that event show and open, with no sign-in. Holding the search button offers
 * to send the logs, and the item hands the zipped logs and the device info to an e-mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsListJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private AppRig rig;

    @Before
    public void start() throws Exception {
        showTheEvents(new AppRig());
    }

    private void showTheEvents(final AppRig app) {
        rig = app;
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        rig.show(new EventsScreen());
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void listShowsTheListedEventsAndOpensOne() {
        final RecyclerView list = rig.view(R.id.events_view);
        rig.waitFor(() -> AppRig.withText(list, "Mobile Summit 2026") != null);
        // The private event is found only by its code, never listed.
        assertNull(AppRig.withText(list, "Partners Day"));
        final View row = AppRig.rowOf(AppRig.withText(list, "Mobile Summit 2026"));
        rig.settle(() -> ((ImageView) row.findViewById(R.id.event_item_icon)).getDrawable() instanceof BitmapDrawable);

        row.performClick();

        rig.waitFor(() -> rig.top() instanceof EventKey);
    }

    @Test
    public void searchButtonOpensTheSearchWhichFindsAnEventByItsPlaceOnline() throws Exception {
        final RecyclerView list = rig.view(R.id.events_view);
        rig.waitFor(() -> AppRig.withText(list, "Mobile Summit 2026") != null);
        rig.<View>view(R.id.events_search_button).performClick();
        final EditText input = typeSoon();
        final TextView placeholder = rig.activity.findViewById(R.id.events_search_placeholder);

        // Only the server matches places; the stored events are matched by title alone. The first
        // search's results show without the hint over them.
        input.setText("riverside");

        final View row = AppRig.rowOf(rig.shown(R.id.events_search_result, "Mobile Summit 2026"));
        final View clear = rig.activity.findViewById(R.id.search_clear);
        rig.settle(() -> ((ImageView) row.findViewById(R.id.event_item_icon)).getDrawable() instanceof BitmapDrawable
                && !placeholder.isShown() && clear.isShown());
        // The date and the place read as the title does on the event's dark green card.
        for (final int info : new int[] {R.id.event_item_time, R.id.event_item_place}) {
            final TextView text = row.findViewById(info).findViewById(R.id.info_text);
            assertTrue(ColorUtils.calculateContrast(text.getCurrentTextColor(), 0xFF2E7D32) >= 3);
        }

        // A search that finds nothing, then one that finds, shows what it found.
        final Callable<Boolean> notFound = () -> placeholder.isShown()
                && "No events found".equals(placeholder.getText().toString());
        input.setText("quokka");
        rig.settle(notFound);
        input.setText("riverside");
        rig.shown(R.id.events_search_result, "Mobile Summit 2026");
        rig.settle(() -> !placeholder.isShown());

        // The clear button, shown while the field holds text, leaves the hint, not the last
        // "No events found".
        input.setText("quokka");
        rig.settle(() -> notFound.call() && clear.isShown());
        clear.performClick();
        rig.settle(() -> placeholder.isShown() && "Type an event name or code".equals(placeholder.getText().toString())
                && input.getText().length() == 0 && !clear.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchFindsThePrivateEventByItsCodeAndOpensItWithoutASignIn() throws Exception {
        final View row = searchThePrivateEvent();
        // On the event's blue card the place reads as the title does, and stands out from the blue.
        final TextView place = row.findViewById(R.id.event_item_place).findViewById(R.id.info_text);
        assertEquals(((TextView) row.findViewById(R.id.event_item_title)).getCurrentTextColor(), place.getCurrentTextColor());
        assertTrue(AppRig.standsOut(rig.drawn(place)) >= 4.5);
        row.performClick();

        rig.waitFor(() -> rig.top() instanceof EventKey);
        final ViewGroup content = rig.view(R.id.root_content_container);
        rig.waitFor(() -> AppRig.withText(content, "Board room, Riverside Expo Center") != null);
        assertFalse(rig.app().getAuth().getCurrentUserStore().hasCurrentUser(102));
        EventDetailsJobTest.leaveByTheBackIcon(rig);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePrivateEventsMarkAndBackIconShowOnAPaleColour() throws Exception {
        rig.stop();
        final File data = AppRig.copyData(folder.newFolder("data"));
        AppRig.edit(data, "events.json", "\"color\": \"#1565C0\"", "\"color\": \"#FFF59D\"");
        AppRig.edit(data, "events.json", "\"private\",\n      \"theme\": \"light\"", "\"private\",\n      \"theme\": \"dark\"");
        showTheEvents(new AppRig(data));
        searchThePrivateEvent().performClick();

        rig.waitFor(() -> rig.top() instanceof EventKey);
        EventDetailsJobTest.leaveByTheBackIcon(rig);
    }

    /**
     * Searches event 102 by its code; its card shows the hidden event's check mark.
     */
    private View searchThePrivateEvent() throws InterruptedException {
        final RecyclerView list = rig.view(R.id.events_view);
        rig.waitFor(() -> AppRig.withText(list, "Mobile Summit 2026") != null);
        rig.<View>view(R.id.events_search_button).performClick();
        typeSoon().setText("PARTNERS26");
        final View row = AppRig.rowOf(rig.shown(R.id.events_search_result, "Partners Day"));
        assertTrue(AppRig.standsOut(rig.drawn(row.findViewById(R.id.event_item_check))) >= 3);
        return row;
    }

    /**
     * The search takes the text typed from half a second after it opens.
     */
    private EditText typeSoon() throws InterruptedException {
        final EditText input = rig.view(R.id.events_search_input);
        Thread.sleep(600);
        return input;
    }

    @Test
    public void holdingTheSearchButtonOffersToSendTheLogs() {
        final View button = rig.view(R.id.events_search_button);
        final long now = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        final MenuItem item = menu.getMenu().getItem(0);
        assertEquals(rig.activity.getString(R.string.send_logs), item.getTitle().toString());

        // The item zips the logs and writes the device info, then hands both to an e-mail app.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        final Intent[] mail = new Intent[1];
        rig.waitFor(() -> (mail[0] = shadowOf(rig.activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail[0].getAction());
        final List<Uri> files = mail[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(files.get(0).toString().endsWith("logs.zip"));
        assertTrue(files.get(1).toString().endsWith("device_info.txt"));
    }
}
