/*
 * Tests the event menu on a copy of the stub data. start copies the data into a temporary folder,
 * runs the app on the copy, waits past the splash screen, selects event 101, shows the menu and
 * waits until its "Speakers" row is laid out, so each test begins on a filled menu. choose waits
 * for a title's row, taps it and waits until another screen is on top. The grid test edits the
 * copied JSON and then selects the event again so the app loads the changes.
 */
package com.allenex.eventicious.ui.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.attendees.list.ContactListScreen;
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
import org.robolectric.annotation.Config;

import java.io.File;

import flow.Flow;
import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event menu lists the event's components and opens a component's screen over the
 * menu (a web component loads its address under its name); the profile needs a sign-in first; the
 * exit item leaves for the events list.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private AppRig rig;
    private RecyclerView menu;

    @Before
    public void start() throws Exception {
        // A copy for each test lets tests rewrite the content files without touching the shared
        // stubs; the folder rule removes the copy after each test.
        data = AppRig.copyData(folder.newFolder("data"));
        rig = new AppRig(data);
        // The event is selected only after the splash screen has left the top.
        rig.waitFor(() -> !(rig.top() instanceof SplashScreen));
        rig.selectEvent(101);
        rig.show(new MenuKey());
        menu = rig.view(R.id.menu_view);
        rig.waitFor(() -> AppRig.withText(menu, "Speakers") != null);
    }

    @After
    public void stop() {
        rig.stop();
    }

    private void choose(final String title) {
        rig.waitFor(() -> AppRig.withText(menu, title) != null);
        AppRig.rowOf(AppRig.withText(menu, title)).performClick();
        // Returns once the top key is anything other than the menu.
        rig.waitFor(() -> !(rig.top() instanceof MenuKey));
    }

    @Test
    public void aComponentOpensItsScreenOverTheMenu() {
        choose("Speakers");

        // Compares the exact class, so a subclass would fail.
        assertEquals(ContactListScreen.class, rig.top().getClass());
        // The menu stays under the screen, so back returns to it.
        assertEquals(new MenuKey(), Flow.get(rig.activity).getHistory().peek(1));
    }

    @Test
    public void aWebComponentLoadsItsAddressUnderItsName() {
        choose("About");

        assertEquals(WebScreen.class, rig.top().getClass());
        final WebView web = AppRig.find(rig.activity.findViewById(android.R.id.content), WebView.class);
        // The web view must load the component's url setting, which is read from the shadow's last
        // loaded address.
        rig.waitFor(() -> "https://www.events.example/summit".equals(shadowOf(web).getLastLoadedUrl()));
        // The component's name, "About", shows as text on the web screen.
        assertNotNull(AppRig.withText(rig.activity.findViewById(android.R.id.content), "About"));
    }

    @Test
    public void theProfileAsksForASignInFirst() {
        choose("My badge");

        assertEquals(RegistrationScreen.class, rig.top().getClass());
    }

    /** A new version of the content brings more than nine components: the grid fits a phone. */
    @Test
    @Config(qualifiers = "w411dp-h800dp")
    public void aGridOfManyComponentsFitsThePhone() throws Exception {
        // Each edit puts a new WebView component at the start of the array. After five rounds the
        // list begins Page 5, Page 4 … Page 1, followed by the original components.
        for (int page = 1; page <= 5; page++) {
            AppRig.edit(data, "content/101/en/EventSettings.json", "\"components\": [", "\"components\": [{\"type\": \"WebView\", "
                    + "\"uuid\": \"c-page" + page + "\", \"name\": \"Page " + page + "\", \"icon\": \"info\", \"settings\": {\"url\": \"https://www.events.example/" + page + "\"}},");
        }
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        // Selecting event 101 again makes the app load the edited files.
        rig.selectEvent(101);

        rig.settle(() -> AppRig.withText(menu, "Page 5") != null);
        // On a 411dp-wide screen, the menu's edges must lie within its parent's width.
        assertTrue(menu.getLeft() >= 0 && menu.getRight() <= ((View) menu.getParent()).getWidth());
    }

    @Test
    public void exitLeavesForTheEventsList() {
        choose(rig.activity.getString(R.string.menu_exit));

        // Exit leaves only the events list in the history, so the menu is no longer under it.
        assertEquals(1, Flow.get(rig.activity).getHistory().size());
        assertEquals(EventsScreen.class, rig.top().getClass());
    }
}
