package com.allenex.eventicious.ui.schedule;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.PageRecord;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.session.SessionKey;
import com.allenex.eventicious.ui.schedule.filters.TagsSelectionScreen;
import com.allenex.eventicious.ui.schedule.tabs.ScheduleTab;
import com.allenex.eventicious.ui.web.WebScreen;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;


import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The event's schedule component: the sessions by day and hall with the event's
 * advert (a session opens its details, the advert its link); the tag filter; a session made a
 * favorite is in "My schedule".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ScheduleJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private AppRig rig;

    @Before
    public void start() throws Exception {
        data = AppRig.copyData(folder.newFolder("data"));
        rig = new AppRig(data);
        rig.selectEvent(101);
        rig.showSchedule();
    }

    @After
    public void stop() {
        rig.stop();
    }

    /** The texts the list's sticky time header draws over the list. */
    private static String headerOf(final RecyclerView list) {
        final StringBuilder drawn = new StringBuilder();
        list.getItemDecorationAt(0).onDrawOver(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ALPHA_8)) {
            @Override
            public void drawText(final CharSequence text, final int start, final int end, final float x, final float y, final Paint paint) {
                drawn.append(text, start, end).append(' ');
            }
        }, list, new RecyclerView.State());
        return drawn.toString().trim();
    }

    /**
     * No text the list's sticky headers draw over the list stands over a text of its rows (with
     * native graphics).
     */
    private static void headersLeaveTheRowTextsWhole(final RecyclerView list) {
        final List<RectF> drawn = new ArrayList<>();
        list.getItemDecorationAt(0).onDrawOver(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ALPHA_8)) {
            @Override
            public void drawText(final CharSequence text, final int start, final int end, final float x, final float y, final Paint paint) {
                final RectF at = new RectF(x, y + paint.ascent(), x + paint.measureText(text, start, end), y + paint.descent());
                getMatrix().mapRect(at);
                drawn.add(at);
            }
        }, list, new RecyclerView.State());
        assertFalse(drawn.isEmpty());
        noTextUnder(drawn, list, list);
    }

    private static void noTextUnder(final List<RectF> drawn, final RecyclerView list, final View view) {
        for (final TextView text : texts(view, new ArrayList<>())) {
            final RectF box = box(list, text);
            for (final RectF header : drawn) {
                assertFalse(text.getText() + " " + box + " under a header text at " + header, RectF.intersects(box, header));
            }
        }
    }

    /**
     * The shown texts at or under the view.
     */
    private static List<TextView> texts(final View view, final List<TextView> found) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            found.add((TextView) view);
        }
        return found;
    }

    /**
     * The box of the text's text in the list.
     */
    private static RectF box(final RecyclerView list, final TextView text) {
        final int[] from = new int[2];
        final int[] at = new int[2];
        list.getLocationInWindow(from);
        text.getLocationInWindow(at);
        return new RectF(at[0] - from[0] + text.getTotalPaddingLeft(), at[1] - from[1] + text.getTotalPaddingTop(),
                at[0] - from[0] + text.getWidth() - text.getTotalPaddingRight(), at[1] - from[1] + text.getHeight() - text.getTotalPaddingBottom());
    }

    /**
     * The pixels the list's sticky headers draw inside the texts at or under the view (with native
     * graphics).
     */
    private static int headerPixelsIn(final RecyclerView list, final Bitmap drawn, final View view) {
        int count = 0;
        for (final TextView text : texts(view, new ArrayList<>())) {
            final RectF box = box(list, text);
            for (int y = (int) Math.max(0, box.top); y < Math.min(list.getHeight(), box.bottom); y++) {
                for (int x = (int) box.left; x < box.right; x++) {
                    count += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
        }
        return count;
    }

    /**
     * A run followed by a break, and one followed by the advert, scroll out under the top of the
     * list: the run's pinned time header is pushed up by the row after it, and no pixel of it is
     * drawn inside the break's or the advert's texts at any offset (with native graphics).
     */
    @Test
    @Config(qualifiers = "h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPinnedHeaderLeavesTheBreakAndTheAdvertAfterItsRunWhole() throws Exception {
        final StringBuilder talks = new StringBuilder();
        for (int hour = 13; hour < 19; hour++) {
            talks.append("{\"Id\": ").append(1000 + hour).append(", \"Style\": 0, \"Title\": \"Talk ").append(hour)
                    .append("\", \"StartTime\": \"2026-09-14T").append(hour).append(":00:00\", \"StartTimeUtc\": \"2026-09-14T")
                    .append(hour - 1).append(":00:00\", \"EndTime\": \"2026-09-14T").append(hour + 1)
                    .append(":00:00\", \"EndTimeUtc\": \"2026-09-14T").append(hour).append(":00:00\", \"LocationsIds\": [21]},\n");
        }
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "{\"Id\": 1002,", talks
                + "{\"Id\": 1004, \"Style\": 2, \"Title\": \"Nettle tea\", \"StartTime\": \"2026-09-14T10:30:00\", \"StartTimeUtc\": \"2026-09-14T09:30:00\","
                + " \"EndTime\": \"2026-09-14T11:00:00\", \"EndTimeUtc\": \"2026-09-14T10:00:00\", \"LocationsIds\": [21]},\n{\"Id\": 1002,");
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "\"StartDate\": \"2026-09-14T08:00:00\"", "\"StartDate\": \"2026-09-14T12:30:00\"");
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        rig.selectEvent(101);
        rig.shown(R.id.sessions_view, "Talk 13");

        final RecyclerView list = rig.view(R.id.sessions_view);
        final StickyHeaderAdapter<?> rows = (StickyHeaderAdapter<?>) list.getAdapter();
        final int[] top = new int[list.getWidth() * 40];
        for (int offset = 0; list.canScrollVertically(1); offset += 5) {
            final Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
            list.getItemDecorationAt(0).onDrawOver(new Canvas(drawn), list, new RecyclerView.State());
            final long pinned = rows.getHeaderId(list.getChildAdapterPosition(list.getChildAt(0)));
            for (int i = 1; i < list.getChildCount(); i++) {
                if (rows.getHeaderId(list.getChildAdapterPosition(list.getChildAt(i))) != pinned) {
                    assertEquals("at " + offset, 0, headerPixelsIn(list, drawn, list.getChildAt(i)));
                }
            }
            // The keynote's header stays at the top while its row scrolls out under it.
            if (pinned == 0 && list.getChildAt(0).getY() < -40 && list.getChildAt(1).getY() > 100) {
                drawn.getPixels(top, 0, list.getWidth(), 0, 0, list.getWidth(), 40);
                assertTrue("at " + offset, Arrays.stream(top).anyMatch(pixel -> Color.alpha(pixel) > 0));
            }
            list.scrollBy(0, 5);
        }
        assertNull(AppRig.withText(list, "Coffee in the lobby"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheSessionsOfTheChosenDayAndHallAndOpensOne() {
        // The first day is chosen: its two sessions in both halls, not the next day's.
        rig.shown(R.id.sessions_view, "Keynote: apps that work offline");
        // the chosen day, and below the chosen hall, differ in colour from the others
        assertNotEquals(((TextView) rig.shown(R.id.sessions_days_view, "14")).getCurrentTextColor(),
                ((TextView) rig.shown(R.id.sessions_days_view, "15")).getCurrentTextColor());
        rig.shown(R.id.sessions_view, "Workshop: testing sync");
        assertNull(AppRig.withText(rig.view(R.id.sessions_view), "Closing panel"));
        headersLeaveTheRowTextsWhole(rig.view(R.id.sessions_view));

        AppRig.rowOf(rig.shown(R.id.locations_view, "Room 204")).performClick();
        rig.settle(() -> AppRig.withText(rig.view(R.id.sessions_view), "Keynote") == null);
        rig.shown(R.id.sessions_view, "Workshop: testing sync");
        assertNotEquals(((TextView) rig.shown(R.id.locations_view, "Room 204")).getCurrentTextColor(),
                ((TextView) rig.shown(R.id.locations_view, "Hall A")).getCurrentTextColor());

        AppRig.rowOf(rig.shown(R.id.sessions_days_view, "15")).performClick();
        rig.settle(() -> AppRig.withText(rig.view(R.id.sessions_view), "Workshop") == null);
        // The time header over the day's session shows its times, not the workshop's.
        rig.shown(R.id.sessions_view, "Closing panel");
        assertEquals("4:00 5:00", headerOf(rig.view(R.id.sessions_view)));
        headersLeaveTheRowTextsWhole(rig.view(R.id.sessions_view));
        AppRig.rowOf(rig.shown(R.id.sessions_view, "Closing panel")).performClick();
        rig.waitFor(() -> rig.top() instanceof SessionKey);
        assertEquals(1003L, ((SessionKey) rig.top()).getSessionId());
    }

    /** New versions of the event's content rename the schedule: its open tab takes each new name. */
    @Test
    public void theOpenScheduleTakesItsNameFromEachNewVersionOfTheContent() throws Exception {
        rig.settle(() -> AppRig.withText(rig.view(R.id.pager_view_tab_layout), "Schedule") != null);

        final String[] names = {"Schedule", "Programme", "Timetable"};
        for (int version = 1; version < names.length; version++) {
            AppRig.edit(data, "content/101/en/EventSettings.json", "\"name\": \"" + names[version - 1], "\"name\": \"" + names[version]);
            AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-2" + (version - 1), "2026-08-2" + version);
            rig.selectEvent(101);

            final String name = names[version];
            rig.settle(() -> AppRig.withText(rig.view(R.id.pager_view_tab_layout), name) != null);
        }
    }

    /**
     * Another screen loads the keynote while the schedule shows it: the tags it is shown with stay
     * whole, each once.
     */
    @Test
    public void aSessionLoadedAgainKeepsTheTagsItIsShownWith() {
        final EventDao.SessionDao sessions = rig.app().getDatabase().sessionDao();
        final Session keynote = sessions.findSessionByKey(101, 1001).blockingGet();
        final Iterator<PageRecord> shown = keynote.getTags().iterator();
        sessions.findSessionByKey(101, 1001).blockingGet();
        assertEquals("Architecture", shown.next().getName());
        assertFalse(shown.hasNext());
        assertEquals(1, keynote.getTags().size());
    }

    /** The gradient advert shows its title while the server flags it on, none once flagged off; it opens its link. */
    @Test
    public void theAdvertShowsItsFlaggedTitleAndOpensItsLink() throws Exception {
        assertTrue(rig.shown(R.id.sessions_view, "Coffee in the lobby").isShown());
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "\"Active\": true", "\"Active\": false");
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        rig.selectEvent(101);
        rig.settle(() -> {
            final View advert = ((RecyclerView) rig.view(R.id.sessions_view)).getChildAt(0);
            return advert instanceof com.allenex.eventicious.ui.schedule.common.AdvertTextView
                    && !advert.findViewById(R.id.session_advert_text_title).isShown();
        });

        final RecyclerView sessions = rig.view(R.id.sessions_view);
        sessions.getChildAt(0).performClick();

        rig.waitFor(() -> rig.top() instanceof WebScreen);
    }

    /** Whether the star of the session's row in the list is checked. */
    private boolean starred(final int listId, final String title) {
        rig.settle(() -> true);
        return ((CheckBox) AppRig.rowOf(rig.shown(listId, title)).findViewById(R.id.session_report_favorite)).isChecked();
    }

    /**
     * The workshop, marked while the filter keeps it, stays checked after switching days and after
     * "Show all", in the schedule and My schedule; the keynote stays unchecked. The event has thirty
     * more sessions the day before, which the filter leaves out.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTagFilterKeepsTheSessionsOfTheChosenTag() throws Exception {
        final StringBuilder early = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            early.append("{\"Id\": ").append(2000 + i).append(", \"Style\": 0, \"Title\": \"Early ").append(i)
                    .append("\", \"StartTime\": \"2026-09-13T09:00:00\", \"StartTimeUtc\": \"2026-09-13T08:00:00\", \"EndTime\": \"2026-09-13T10:00:00\",")
                    .append(" \"EndTimeUtc\": \"2026-09-13T09:00:00\", \"LocationsIds\": [21, 22]},\n");
        }
        AppRig.edit(data, "content/101/en/UpdatedContent.json", "{\"Id\": 1002,", early + "{\"Id\": 1002,");
        AppRig.edit(data, "content/101/en/ConferenceInfo.json", "2026-08-20", "2026-08-21");
        rig.selectEvent(101);
        AppRig.rowOf(rig.shown(R.id.sessions_days_view, "14")).performClick();
        rig.shown(R.id.sessions_view, "Keynote: apps that work offline");
        // The filters button's mark, at its centre, shows on the button's fill a quarter in.
        final View button = rig.view(R.id.tags_selection_button);
        final int[] pixels = rig.drawn(button);
        final int middle = button.getHeight() / 2 * button.getWidth();
        assertTrue(ColorUtils.calculateContrast(pixels[middle + button.getWidth() / 2], pixels[middle + button.getWidth() / 4]) >= 3);
        button.performClick();
        rig.waitFor(() -> rig.top() instanceof TagsSelectionScreen);

        AppRig.rowOf(rig.shown(R.id.tags_selection_items, "Testing")).performClick();
        rig.view(R.id.tags_selection_confirm).performClick();

        rig.waitFor(() -> rig.top() instanceof ScheduleTab);
        rig.shown(R.id.sessions_view, "Workshop: testing sync");
        rig.settle(() -> AppRig.withText(rig.view(R.id.sessions_view), "Keynote") == null);
        assertEquals("Testing", ((TextView) rig.view(R.id.tags_selection_button_label)).getText().toString());

        AppRig.rowOf(rig.shown(R.id.sessions_view, "Workshop: testing sync")).findViewById(R.id.session_report_favorite).performClick();
        AppRig.rowOf(rig.shown(R.id.sessions_days_view, "15")).performClick();
        rig.shown(R.id.sessions_view, "Closing panel");
        AppRig.rowOf(rig.shown(R.id.sessions_days_view, "14")).performClick();
        assertTrue(starred(R.id.sessions_view, "Workshop: testing sync"));

        rig.view(R.id.tags_selection_button).performClick();
        rig.waitFor(() -> rig.top() instanceof TagsSelectionScreen);
        rig.settle(() -> "Show all".equals(((TextView) rig.view(R.id.tags_selection_action)).getText().toString()));
        rig.view(R.id.tags_selection_action).performClick();
        rig.waitFor(() -> rig.top() instanceof ScheduleTab);
        // "Show all" shows the first day again.
        AppRig.rowOf(rig.shown(R.id.sessions_days_view, "14")).performClick();
        assertFalse(starred(R.id.sessions_view, "Keynote: apps that work offline"));
        assertTrue(starred(R.id.sessions_view, "Workshop: testing sync"));
        ((TabLayout) rig.view(R.id.pager_view_tab_layout)).getTabAt(1).select();
        assertTrue(starred(R.id.favorites_list, "Workshop: testing sync"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFavoriteSessionIsInMySchedule() {
        final View keynote = AppRig.rowOf(rig.shown(R.id.sessions_view, "Keynote: apps that work offline"));
        keynote.findViewById(R.id.session_report_favorite).performClick();

        ((TabLayout) rig.view(R.id.pager_view_tab_layout)).getTabAt(1).select();
        rig.shown(R.id.favorites_list, "Keynote: apps that work offline");
        assertNull(AppRig.withText(rig.view(R.id.favorites_list), "Workshop"));
        headersLeaveTheRowTextsWhole(rig.view(R.id.favorites_list));
    }
}
