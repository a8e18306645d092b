package com.allenex.eventicious.ui.session;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.testing.ShadowAndroidId;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.schedule.sessions.SessionsKey;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.resource.WebResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ooo.shpyu.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keynote of the sample event: its details, also when a new version of the event's content
 * comes while they are open, its attachment, its questions and its surveys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SessionJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private AppRig rig;

    @Before
    public void start() throws Exception {
        data = AppRig.copyData(folder.newFolder("data"));
        rig = new AppRig(data);
        rig.selectEvent(101);
        rig.show(new SessionKey(1001, "Keynote: apps that work offline"));
    }

    @After
    public void stop() {
        rig.stop();
    }

    private void selectTab(final String title) {
        rig.settle(() -> AppRig.withText(rig.view(R.id.session_header_tab_layout), title) != null);
        final TabLayout tabs = rig.view(R.id.session_header_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (String.valueOf(tabs.getTabAt(i).getText()).contains(title)
                    || AppRig.withText(tabs.getTabAt(i).view, title) != null) {
                tabs.getTabAt(i).select();
            }
        }
    }

    @Test
    public void showsTheSessionOnItsInfoTabAndASpeakerOpensTheContact() {
        rig.settle(() -> "Keynote: apps that work offline".contentEquals(
                ((TextView) rig.view(R.id.session_header_title)).getText()));

        timeStandsAsTheHall("Hall A");
        rig.shown(R.id.session_details, "Opening talk.");
        rig.shown(R.id.session_details, "Agenda");
        // The speaker comes first.
        ((RecyclerView) rig.view(R.id.session_details)).getChildAt(0).performClick();

        rig.waitFor(() -> rig.top() instanceof ContactKey);
        rig.show(new SessionKey(1002, "Workshop: testing sync"));
        timeStandsAsTheHall("Room 204");
    }

    /**
     * The time row's clock stands where the hall row's icon stands, its text readable in the
     * hall's size.
     */
    private void timeStandsAsTheHall(final String hall) {
        final TextView place = (TextView) rig.shown(R.id.session_details, hall);
        final RecyclerView details = rig.view(R.id.session_details);
        TextView time = null;
        for (int i = 0; i < details.getChildCount(); i++) {
            if (details.getChildAt(i) instanceof TextView
                    && ((TextView) details.getChildAt(i)).getCompoundDrawablesRelative()[0] != null) {
                time = (TextView) details.getChildAt(i);
            }
        }
        final int[] clock = new int[2];
        final int[] icon = new int[2];
        time.getLocationInWindow(clock);
        ((View) place.getParent()).findViewById(R.id.session_location_icon).getLocationInWindow(icon);
        assertEquals(icon[0], clock[0] + time.getPaddingLeft());
        assertEquals(place.getTextSize(), time.getTextSize(), 0);
        assertTrue(AppRig.contrast(time) >= 4.5);
    }

    /**
     * On the session screen: the favourite mark shows on the white toolbar, marked and not,
     * and a tap marks the session.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowAndroidId.class)
    public void theFavoriteMarkShowsOnTheToolbarAndMarksTheSession() {
        final int[][] mark = rig.tapFavoriteMark(R.id.session_toolbar, () -> rig.app().getDatabase().getFavoriteDao()
                .isFavorite(101, 1001, Favorite.EntityType.SESSION, ShadowAndroidId.DEVICE).blockingFirst());
        assertTrue(AppRig.standsOut(mark[0]) >= 3 && AppRig.standsOut(mark[1]) >= 3);
        assertFalse(Arrays.equals(mark[0], mark[1]));
    }

    /**
     * The session's tag lists the tag's sessions of every day. Its rows, a hall's and the
     * schedule's stand their texts 16 dp in, breaks and event sessions with no icon too.
     */
    @Test
    public void theTagListsItsSessions() throws Exception {
        // A new version of the content brings breaks and event sessions, each with an icon and without.
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "\"Sessions\": [", "\"Sessions\": ["
                + "{\"Id\": 1004, \"Style\": 2, \"Title\": \"Lunch break\", \"StartTime\": \"2026-09-14T12:30:00\", \"EndTime\": \"2026-09-14T13:30:00\", \"LocationsIds\": [21]},"
                + "{\"Id\": 1005, \"Style\": 2, \"Title\": \"Coffee break\", \"IconName\": \"meeting\", \"StartTime\": \"2026-09-14T10:30:00\", \"EndTime\": \"2026-09-14T11:00:00\", \"LocationsIds\": [21]},"
                + "{\"Id\": 1006, \"Style\": 1, \"Title\": \"Registration\", \"StartTime\": \"2026-09-14T08:30:00\", \"EndTime\": \"2026-09-14T09:30:00\", \"LocationsIds\": [21]},"
                + "{\"Id\": 1007, \"Style\": 1, \"Title\": \"Poster walk\", \"IconName\": \"meeting\", \"StartTime\": \"2026-09-14T13:30:00\", \"EndTime\": \"2026-09-14T14:30:00\", \"LocationsIds\": [21]},");
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        rig.selectEvent(101);
        ((View) rig.shown(R.id.session_header_tags, "Architecture").getParent()).performClick();
        rig.waitFor(() -> rig.top() instanceof SessionsKey);

        // The tag's rows are not the schedule's: the title stands 16 dp in from the row's start.
        final View title = rig.shown(R.id.sessions_view, "Closing panel");
        final int[] at = new int[2];
        final int[] row = new int[2];
        title.getLocationInWindow(at);
        AppRig.rowOf(title).getLocationInWindow(row);
        assertEquals(16 * title.getResources().getDisplayMetrics().density, at[0] - row[0], 0);
        rowsStandTheirTexts16dpIn();

        rig.show(new SessionsKey(101, 21, SessionsKey.Type.LOCATION));
        rowsStandTheirTexts16dpIn();

        rig.showSchedule();
        rowsStandTheirTexts16dpIn();
    }

    /**
     * With no icon a break's title and an event session's title and time stand 16 dp right of
     * where the row's content starts (in the schedule, of the time column); with one, at its end.
     */
    private void rowsStandTheirTexts16dpIn() {
        textsStandIn("Lunch break", false, R.id.session_filler_icon, R.id.session_filler_title);
        textsStandIn("Coffee break", true, R.id.session_filler_icon, R.id.session_filler_title);
        textsStandIn("Registration", false, R.id.session_event_icon, R.id.session_event_title, R.id.session_event_time);
        textsStandIn("Poster walk", true, R.id.session_event_icon, R.id.session_event_title, R.id.session_event_time);
    }

    private void textsStandIn(final String title, final boolean withIcon, final int iconId, final int... textIds) {
        final View row = AppRig.rowOf(rig.shown(R.id.sessions_view, title));
        final View icon = row.findViewById(iconId);
        assertEquals(title, withIcon, icon.isShown());
        for (final int textId : textIds) {
            final View text = row.findViewById(textId);
            final View content = (View) text.getParent();
            final int[] at = new int[2];
            final int[] from = new int[2];
            text.getLocationInWindow(at);
            content.getLocationInWindow(from);
            assertEquals(title, withIcon ? icon.getRight()
                    : content.getPaddingLeft() + 16 * text.getResources().getDisplayMetrics().density, at[0] - from[0], 0);
        }
    }

    @Test
    public void theOpenInfoTabShowsANewVersionOfTheSession() throws Exception {
        rig.shown(R.id.session_details, "Opening talk.");

        AppRig.edit(data, "content/101/en/UpdatedContent.json", "Opening talk.", "Opening talk, with a demo.");
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        rig.selectEvent(101);

        rig.shown(R.id.session_details, "with a demo");
    }

    @Test
    public void anAttachmentIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        // The device knows text files and has a viewer for them.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        final ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);

        AppRig.rowOf(rig.shown(R.id.session_details, "Agenda")).performClick();

        final Intent[] opened = new Intent[1];
        rig.settle(() -> (opened[0] = shadowOf(rig.activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("ooo.shpyu", opened[0].getData().getAuthority());
        final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "attachments/Agenda.txt");
        assertArrayEquals(Files.readAllBytes(new File("stubs/servers/eventbackend/data/content/101/en/files/agenda.txt").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theSurveysTabOpensASurvey() {
        // The screen counts the session's surveys as it opens: the session is left and opened again once they are stored.
        rig.waitFor(() -> !rig.app().getDatabase().surveys().findSurveys(101, 1001).blockingFirst().isEmpty());
        rig.activity.onBackPressed();
        rig.waitFor(() -> !(rig.top() instanceof SessionKey));
        rig.show(new SessionKey(1001, "Keynote: apps that work offline"));
        selectTab("Surveys");

        AppRig.rowOf(rig.shown(R.id.session_surveys, "How was the keynote?")).performClick();

        rig.waitFor(() -> rig.top() instanceof WebScreen);
        assertEquals(new WebScreen(WebResources.createLink("https://surveys.events.example/71", "How was the keynote?"),
                WebEnvironment.CONTENT), rig.top());
    }

    /**
     * The questions tab collapses the header; its tab row stays under the toolbar, which ends a long
     * title in an ellipsis, and Info opens again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSignedInAttendeeAsksAQuestion() {
        // Signs in with the PIN the backend logs, through the app's own sign-in.
        rig.app().getApiClient().getProfile().getPinStatus(101, "5002").blockingGet();
        rig.app().getAuth().getAuthService().loginWithPin(101, rig.backend.lastPin(101, 5002)).blockingGet();
        selectTab("Questions");

        ((TextView) rig.view(R.id.question_input)).setText("Will the slides be shared?");
        rig.view(R.id.question_send).performClick();

        rig.shown(R.id.session_questions, "Will the slides be shared?");
        final TabLayout.Tab info = ((TabLayout) rig.view(R.id.session_header_tab_layout)).getTabAt(0);
        rig.tabRowStaysUnderToolbar(R.id.session_appbar_layout, rig.view(R.id.session_questions),
                info.getCustomView().findViewById(android.R.id.text1), R.id.session_toolbar);
        // The keynote's title does not fit the collapsed bar: it ends in an ellipsis.
        assertTrue(rig.<TextView>view(R.id.session_toolbar_title).getLayout().getEllipsisCount(0) > 0);
        selectTab("Info");
        rig.shown(R.id.session_details, "Opening talk.");
    }
}
