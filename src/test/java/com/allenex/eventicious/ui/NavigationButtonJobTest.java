/*
 * Runs the app through the rig with event 101 selected and attendee 5002 signed in. Before each
 * test, a copied data folder gets a chat component added to the event's settings. The first test
 * opens each screen in a table from the menu. For each one, tapBack checks that the toolbar's
 * navigation button stands out from its bar, then taps it, and the menu must come back on top. It
 * then checks that the map goes back to its session and that the onboarding editor's toolbar has
 * no button. The second test saves a chat room with an unread count and checks that badgeShows
 * finds the badge colour drawn in the button only while that count is above zero.
 */
package com.allenex.eventicious.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.testing.ShadowAndroidId;
import com.allenex.eventicious.ui.attendees.AttendeeJobsTest;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.ContactListScreen;
import com.allenex.eventicious.ui.chat.ChatScreen;
import com.allenex.eventicious.ui.chat.attendee.AttendeeChat;
import com.allenex.eventicious.ui.map.location.LocationMapScreen;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.ContactHeaderScreen;
import com.allenex.eventicious.ui.profile.card.CardScreen;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoScreen;
import com.allenex.eventicious.ui.session.SessionKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import ooo.shpyu.R;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The toolbars' navigation button, signed in to an event: each screen's button stands out from its
 * bar and takes the user back, the editor opened for onboarding has none, and the button shows the
 * app's badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidId.class, qualifiers = "w411dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationButtonJobTest {
    /**
     * Used to select the event, to request the PIN and to key contacts and rooms. It must match
     * the "content/101" folder that start edits.
     */
    private static final long EVENT = 101;

    /**
     * Built fresh in start for each test and stopped in stop.
     */
    private AppRig rig;

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so edits to the copied data
     * never leak between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // the event has a chat, whose unread messages make the app's badge
        final File data = AppRig.copyData(folder.newFolder("data"));
        // Splices the chat component in front of the existing entries by matching the literal text
        // of the array's opening.
        AppRig.edit(data, "content/101/en/EventSettings.json", "\"components\": [",
                "\"components\": [{\"type\": \"Chat\", \"uuid\": \"c-chat\", \"name\": \"Chat\"},");
        rig = new AppRig(data);
        // Blocking here makes the accept finish before the event is selected.
        rig.app().getReports().accept().blockingAwait();
        rig.selectEvent(EVENT);
        // The PIN is requested first so that the backend has a PIN for attendee 5002 when lastPin
        // reads it on the next line.
        rig.app().getApiClient().getProfile().getPinStatus(EVENT, "5002").blockingGet();
        rig.app().getAuth().getAuthService().loginWithPin(EVENT, rig.backend.lastPin(EVENT, 5002)).blockingGet();
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    public void eachScreensButtonStandsOutAndGoesBack() throws Exception {
        // The menu goes on first so that each back tap has a MenuKey to return to.
        rig.show(new MenuKey());
        // Each row pairs a screen key with the id of the toolbar that carries its button. Because
        // the array is Object[][], the id is cast back to Integer when it is used.
        final Object[][] screens = {
                {new ChatScreen(), R.id.chats_toolbar},
                {new ContactListScreen("c-attendees", ContactKey.Source.ATTENDEE), R.id.pager_view_toolbar},
                {new CardScreen(), R.id.profile_card_toolbar},
                {new EditProfileKey(1), R.id.edit_profile_toolbar},
                {new PersonalInfoScreen(1), R.id.personal_info_toolbar},
                {new SessionKey(1001, "Keynote: apps that work offline"), R.id.session_toolbar},
                {new ContactKey(EVENT, 5001, "Anna Petrova", ContactKey.Source.ATTENDEE), R.id.contact_toolbar},
                {new ContactHeaderScreen("Anna Petrova", AppRig.unreachable() + "/anna.jpg"), R.id.photo_toolbar},
                {new AttendeeChat(EVENT, 5001, "Anna Petrova"), R.id.chat_toolbar},
        };
        for (final Object[] screen : screens) {
            rig.show(screen[0]);
            tapBack((Integer) screen[1]);
            // Waiting for the menu before the next iteration means every screen is shown from the
            // same starting point.
            rig.waitFor(() -> rig.top() instanceof MenuKey);
        }

        // a hall's map, opened from its session, goes back to the session
        final SessionKey session = new SessionKey(1002, "Workshop: testing sync");
        rig.show(session);
        // Clicks the row that holds the session's room text, which opens the hall's map.
        AppRig.rowOf(rig.shown(R.id.session_details, "Room 204")).performClick();
        rig.waitFor(() -> rig.top() instanceof LocationMapScreen);
        tapBack(R.id.location_map_toolbar);
        // Compared by identity: going back must return to this same key instance, not just to any
        // session.
        rig.waitFor(() -> rig.top() == session);

        // the editor that onboarding opens hides it
        rig.show(new EditProfileKey(0));
        final Toolbar editor = rig.view(R.id.edit_profile_toolbar);
        // The condition is true at once, so this call only lets the rig run once before the
        // toolbar is searched.
        rig.settle(() -> true);
        // No ImageButton anywhere inside the toolbar is taken to mean that no navigation button is
        // shown.
        assertNull(AppRig.find(editor, ImageButton.class));
    }

    @Test
    public void theButtonShowsTheBadgeWhileAChatMessageIsUnread() {
        // Room r1 with attendee 5001, last message at 1000 ms. The cast exposes setUnreadCount.
        final RatingTables room = (RatingTables) AttendeeJobsTest.room("r1", 5001, "5001", 1000);
        room.setUnreadCount(1);
        rig.app().getDatabase().getChatDao().saveRoom(room).blockingAwait();

        rig.show(new ContactListScreen("c-attendees", ContactKey.Source.ATTENDEE));
        // The same button view is kept for both checks, so the badge is seen appearing and then
        // leaving on one view.
        final View button = rig.navigationButton(R.id.pager_view_toolbar);
        rig.settle(() -> badgeShows(button));
        // read, as the chat stores it
        room.setUnreadCount(0);
        // Saving the same room object again with a count of zero plays the part of the chat
        // marking the room read.
        rig.app().getDatabase().getChatDao().saveRoom(room).blockingAwait();
        rig.settle(() -> !badgeShows(button));
    }

    /**
     * True only if some pixel equals this exact ARGB value. Blended edge pixels alone do not
     * match.
     */
    private boolean badgeShows(final View button) {
        // the colour of drawable/badge_small_background
        return Arrays.stream(rig.drawn(button)).anyMatch(pixel -> pixel == 0xFFE0403A);
    }

    private void tapBack(final int toolbarId) {
        // Takes the navigation button of the given toolbar on the current top screen.
        final View button = rig.navigationButton(toolbarId);
        final double standsOut = AppRig.standsOut(rig.drawn(button));
        // The failure message names the top screen and its score, so a failing run shows which
        // screen's button fell below 3.
        assertTrue(rig.top() + ": " + standsOut, standsOut >= 3);
        button.performClick();
    }
}
