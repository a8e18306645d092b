/*
 * Exercises the attendee and chat screens through the app rig with event 101 selected. Each test
 * starts from a fresh default rig; tests that need other data stop that rig and build one on an
 * edited copy, and tests that need a signed-in user call signIn first. Some tests change the
 * event's settings through saveSettings and select the event again. Chat tests either write rooms
 * and messages straight into the chat DAO, using the room, message and storeInvitation builders
 * (public and static so other tests can reuse them), or run a real ChatServer with a second
 * device. The list helpers rows, collect and names read the top screen's attendee rows, taking
 * names from the info view's private fields by reflection.
 */
package com.allenex.eventicious.ui.attendees;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.services.chats.ChatServices;
import com.allenex.eventicious.services.chats.ChatSessionTest;
import com.allenex.eventicious.testing.ShadowAndroidId;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.details.ContactTab;
import com.allenex.eventicious.ui.attendees.details.header.ContactHeaderView;
import com.allenex.eventicious.ui.attendees.list.ContactListScreen;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeInfoView;
import com.allenex.eventicious.ui.attendees.list.search.AttendeesSearchScreen;
import com.allenex.eventicious.ui.chat.ChatScreen;
import com.allenex.eventicious.ui.profile.ContactHeaderScreen;
import com.allenex.eventicious.ui.web.WebScreen;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedDrawable;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ooo.shpyu.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The event's people, run in the app against the replacement backend: browsing, searching and
 * marking attendees favorite, a contact's screen, its Meetings tab and chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidId.class)
public class AttendeeJobsTest {
    /**
     * The event every test selects. The room builder also writes it into each room it makes.
     */
    private static final long EVENT = 101;
    /**
     * A chat component's JSON, spliced into the settings by saveSettings for the chat tests.
     */
    private static final String CHAT = "{\"type\": \"Chat\", \"uuid\": \"c-chat\", \"name\": \"Chat\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppRig rig;

    @Before
    public void start() throws Exception {
        // The default data set. Tests that need other data stop this rig and replace it.
        rig = new AppRig();
        rig.selectEvent(EVENT);
    }

    @After
    public void stop() {
        rig.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchFindsAnAttendeeWhoBecomesAFavoriteAndOpens() throws Exception {
        // Kept in a variable because the search screen is built on this same list.
        final ContactListScreen list = new ContactListScreen("c-attendees", ContactKey.Source.ATTENDEE);
        rig.show(list);
        // Waiting for the attendee's name first means the list has loaded before the search screen
        // opens over it.
        rig.waitFor(() -> names().contains("Carla Mendes"));
        // the list's tab titles read on their bar
        readable(((TabLayout) rig.view(R.id.pager_view_tab_layout)).getTabAt(1));

        rig.show(new AttendeesSearchScreen(list, ContactKey.Source.ATTENDEE));
        // The query field is the EditText inside the search header. Typing into it drives the
        // filter.
        final EditText query = AppRig.find(rig.view(R.id.search_header), EditText.class);
        query.setText("carla");
        // Exactly one name must remain, so the query filters the list rather than only adding a
        // match.
        rig.waitFor(() -> names().size() == 1 && names().contains("Carla Mendes"));

        final View row = rows().get(0);
        // The attendee's position is read from the view's private tertiaryText field, which is why
        // reflection is used.
        final Field position = AttendeeInfoView.class.getDeclaredField("tertiaryText");
        position.setAccessible(true);
        assertEquals("Designer", position.get(AppRig.find(row, AttendeeInfoView.class)));
        // the avatar rounds the photo it is given
        rig.settle(() -> ((ImageView) row.findViewById(R.id.attendee_avatar)).getDrawable() instanceof RoundedDrawable);
        // Ticking the row's checkbox must store a favourite for attendee 5003 under the test
        // device's id.
        AppRig.find(row, CheckBox.class).performClick();
        rig.waitFor(() -> rig.app().getDatabase().getFavoriteDao()
                .isFavorite(EVENT, 5003, Favorite.EntityType.ATTENDEE, ShadowAndroidId.DEVICE).blockingFirst());

        row.performClick();
        rig.waitFor(() -> rig.top() instanceof ContactKey);
        // The contact's favourite mark shows on the toolbar, marked, and a tap unmarks her.
        rig.settle(() -> ((Checkable) rig.view(R.id.favorite_menu_checkbox)).isChecked());
        // the contact's name reads on the header
        assertTrue(AppRig.standsOut(rig.drawn(rig.view(R.id.contact_header_name))) >= 4.5);
        // The tap must clear the favourite stored above. The call returns two drawings of the
        // mark, presumably before and after the tap.
        final int[][] mark = rig.tapFavoriteMark(R.id.contact_toolbar, () -> !rig.app().getDatabase().getFavoriteDao()
                .isFavorite(EVENT, 5003, Favorite.EntityType.ATTENDEE, ShadowAndroidId.DEVICE).blockingFirst());
        // Both drawings must stand out from their background, and they must differ, so the marked
        // and unmarked states look distinct.
        assertTrue(AppRig.standsOut(mark[0]) >= 3 && AppRig.standsOut(mark[1]) >= 3);
        assertFalse(Arrays.equals(mark[0], mark[1]));
    }

    /**
     * An attendee with no last name still shows the first name in the list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAttendeeWithoutALastNameShowsTheFirstName() throws Exception {
        // The default rig is stopped before a second one is built on the edited copy.
        rig.stop();
        final File data = AppRig.copyData(folder.newFolder("data"));
        // The pair is removed together with its trailing comma and space, so the JSON stays
        // well-formed.
        AppRig.edit(data, "attendees.json", "\"lastname\": \"Ivanov\", ", "");
        // a later update, so the sync takes the change
        AppRig.edit(data, "attendees.json", "2026-08-02T10", "2026-08-09T10");
        rig = new AppRig(data);
        rig.selectEvent(EVENT);
        rig.show(new ContactListScreen("c-attendees", ContactKey.Source.ATTENDEE));
        // names() joins the two fields with string concatenation, so a missing last name reads as
        // "null".
        rig.waitFor(() -> names().contains("Boris null"));
        final View info = AppRig.find(rows().get(names().indexOf("Boris null")), AttendeeInfoView.class);
        // The first name must be drawn in the primary text colour. At least one pixel of that
        // exact colour must appear in the info view.
        final int name = ContextCompat.getColor(rig.activity, R.color.text_color_primary);
        rig.settle(() -> Arrays.stream(rig.drawn(info)).anyMatch(pixel -> pixel == name));
    }

    /**
     * A contact's photo that can't be had shows its error, readable on the dark photo screen; a tap
     * on it tries again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatFailsToLoadShowsItsErrorOnTheDarkScreen() throws Exception {
        // A photo URL on an unreachable host makes the load fail.
        rig.show(new ContactHeaderScreen("Anna Petrova", AppRig.unreachable() + "/anna.jpg"));
        final View error = rig.view(R.id.loading_error);
        rig.settle(error::isShown);
        final int[] screen = rig.drawn(rig.view(R.id.photo_image_view));
        // The first pixel of the photo view is where the screen's background is sampled. A
        // luminance below 0.05 counts as dark.
        assertTrue(ColorUtils.calculateLuminance(screen[0]) < 0.05);
        // The error graphic needs a score of 3; the description text below needs 4.5.
        assertTrue(AppRig.standsOut(rig.drawn(error)) >= 3);
        assertTrue(AppRig.standsOut(rig.drawn(rig.view(R.id.loading_description))) >= 4.5);

        // the tap starts the download again at once (a refused one fails soon after)
        rig.view(R.id.photo_loading_view).performClick();
        // Checked at once, with no waiting: right after the tap the progress shows and the error
        // is hidden, before the refused request fails again.
        assertTrue(rig.activity.findViewById(R.id.loading_progress).isShown() && !error.isShown());
    }

    private void readable(final TabLayout.Tab tab) {
        // The tab's title is the text1 view inside its custom view.
        assertTrue(AppRig.standsOut(rig.drawn(tab.getCustomView().findViewById(android.R.id.text1))) >= 4.5);
    }

    @Test
    public void aContactIsShownAndAddedToThePhonesContacts() {
        rig.show(new ContactKey(EVENT, 5001, "Anna Petrova", ContactKey.Source.ATTENDEE));
        final TextView mail = rig.view(R.id.contact_details_mail);
        // The address only appears once the contact's details have loaded, so the click waits for
        // it.
        rig.waitFor(() -> mail.getText().toString().equals("anna.petrova@mail.example"));

        mail.performClick();
        // Tapping the address opens a dialog whose bottom sheet holds the actions.
        rig.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_content);
        AppRig.withText(sheet, rig.activity.getString(R.string.attendee_add)).performClick();

        // Under Robolectric the started intent is recorded rather than launched, so the test reads
        // it back and checks its action and extras.
        final Intent insert = Shadows.shadowOf(rig.activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Anna Petrova", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("anna.petrova@mail.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // A session listed on the contact opens the session's screen, which must show its hall.
        AppRig.rowOf(rig.shown(R.id.contact_details, "Keynote: apps that work offline")).performClick();
        rig.shown(R.id.session_details, "Hall A");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMeetingsTabShowsTheMeetingAndOpensTheNetworkingApp() throws Exception {
        // Signing in as 5002 makes that attendee the user's own contact, which the next step
        // checks.
        signIn(5002);
        // The event gets a networking module, as a content update would bring it.
        saveSettings("{\"type\": \"OldNetworking\", \"uuid\": \"c-net\", \"name\": \"Networking\","
                + " \"settings\": {\"baseUrl\": \"https://networking.events.example/\"}}", "#2E7D32");
        rig.selectEvent(EVENT);

        // the user's own contact has the info tab alone
        rig.show(new ContactKey(EVENT, 5002, "Boris Ivanov", ContactKey.Source.ATTENDEE));
        final TabLayout own = ((ContactHeaderView) rig.view(R.id.contact_header)).getTabLayout();
        // The user's own contact hides its tab row entirely.
        rig.waitFor(() -> own.getVisibility() == View.GONE);

        rig.show(new ContactKey(EVENT, 5001, "Anna Petrova", ContactKey.Source.ATTENDEE));
        final TabLayout tabs = ((ContactHeaderView) rig.view(R.id.contact_header)).getTabLayout();
        // Another attendee's contact gets two tabs, info and meetings, once the networking
        // component is in the settings.
        rig.waitFor(() -> tabs.getTabCount() == 2);
        // the tab titles read on the header
        rig.settle(tabs::isShown);
        readable(tabs.getTabAt(1));
        tabs.getTabAt(1).select();
        final TextView status = rig.view(R.id.contact_meetings_status_text);
        // The meeting's status text must come to read as confirmed for this pair of attendees.
        rig.waitFor(() -> status.getText().toString().equals(rig.activity.getString(R.string.meetings_status_confirmed)));

        // Tapping the status opens a web screen.
        rig.view(R.id.contact_meetings_status_foreground).performClick();
        rig.waitFor(() -> rig.top() instanceof WebScreen);
    }

    private long signIn(final long attendee) {
        // Requests a PIN for the attendee, then logs in with the PIN the backend recorded. It
        // returns the id of the account that logged in.
        rig.app().getApiClient().getProfile().getPinStatus(EVENT, String.valueOf(attendee)).blockingGet();
        return rig.app().getAuth().getAuthService().loginWithPin(EVENT, rig.backend.lastPin(EVENT, attendee)).blockingGet().getId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChatsListTheNewestConversationFirstAndOpenItsChat() {
        final EventDao.ChatDao chats = rig.app().getDatabase().getChatDao();
        // the chat server names a direct room by the attendee's id
        chats.saveRoom(room("r1", 5001, "5001", 1000)).blockingAwait();
        // Room r2's last message is at 2000 ms, later than r1's, so r2 must be listed first. Its
        // count of 2 is what the badge shows.
        final RatingTables unread = (RatingTables) room("r2", 5003, "5003", 2000);
        unread.setUnreadCount(2);
        chats.saveRoom(unread).blockingAwait();

        rig.show(new ChatScreen());
        final RecyclerView list = rig.view(R.id.chats_list_view);
        rig.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Carla Mendes", ((TextView) list.getChildAt(0).findViewById(R.id.chat_item_name)).getText().toString());
        assertEquals("Anna Petrova", ((TextView) list.getChildAt(1).findViewById(R.id.chat_item_name)).getText().toString());
        // Carla's unread count reads on the badge's fill (drawn halfway down, left of the count),
        // which shows apart from the list
        final TextView count = list.getChildAt(0).findViewById(R.id.chat_item_unread);
        rig.settle(count::isShown);
        assertEquals("2", count.getText().toString());
        // The drawn pixels are row-major, so the index is row × width + column. The row is half
        // the height and the column is half the left padding, where only the fill shows. For
        // example, with height 40, width 60 and padding 10: 20 × 60 + 5 = 1205.
        final int fill = rig.drawn(count)[count.getHeight() / 2 * count.getWidth() + count.getPaddingLeft() / 2];
        // The count must read on its fill at 4.5, and the fill must stand apart from the list's
        // first pixel at 3.
        assertTrue(ColorUtils.calculateContrast(count.getCurrentTextColor(), fill) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(fill, rig.drawn(list)[0]) >= 3);

        // The second row, for room r1, opens its contact.
        list.getChildAt(1).performClick();
        rig.waitFor(() -> rig.top() instanceof ContactKey);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anInvitationShowsItsNoticeAboveAcceptAndDeclineReadableOnADarkAndALightEventColour() throws Exception {
        signIn(5002);
        // the event has a chat, in purple
        saveSettings(CHAT, "#8E24AA");
        rig.selectEvent(EVENT);
        // Anna invites the user with two messages.
        final EventDao.ChatDao chats = rig.app().getDatabase().getChatDao();
        // Two messages, from 1000 and 2000 ms, so the room's last message date becomes 2000.
        final RatingTables room = storeInvitation(chats, ChatRoom.InvitationStatus.PENDING,
                message("m1", "Hi!", 1000), message("m2", "Shall we talk at the booth?", 2000));

        rig.show(new ContactKey(EVENT, 5001, "Anna Petrova", ContactKey.Source.ATTENDEE, ContactTab.Type.CHAT));
        final View panel = rig.view(R.id.chat_invitation_view);
        final View notice = rig.shown(R.id.chat_messages_recycler, rig.activity.getString(R.string.chat_invitation_pending));
        final int[] at = new int[2];
        notice.getLocationInWindow(at);
        // The notice's bottom edge must not pass the panel's top edge, so the notice is never
        // covered by the buttons.
        final int noticeBottom = at[1] + notice.getHeight();
        panel.getLocationInWindow(at);
        assertTrue(noticeBottom <= at[1]);
        readable(panel, "#8E24AA");
        // a lighter colour of the event
        saveSettings(CHAT, "#43A047");
        rig.selectEvent(EVENT);
        readable(panel, "#43A047");

        // The user declines; the chat server tells both sides the room is declined.
        room.setInvitationStatus(ChatRoom.InvitationStatus.DECLINED);
        chats.saveRoom(room).blockingAwait();
        assertEquals("This chat invitation was declined.", ((TextView) rig.shown(R.id.chat_messages_recycler,
                rig.activity.getString(R.string.chat_invitation_declined))).getText().toString());

        // the chat collapsed the header; its tab row stays under the toolbar, where Info opens again
        final TabLayout tabs = ((ContactHeaderView) rig.view(R.id.contact_header)).getTabLayout();
        // Checks that, with the header collapsed by the chat, the Info tab's title stays beneath
        // the contact toolbar.
        rig.tabRowStaysUnderToolbar(R.id.contact_appbar_layout, rig.view(R.id.chat_messages_recycler),
                tabs.getTabAt(0).getCustomView().findViewById(android.R.id.text1), R.id.contact_toolbar);
        nameStandsInTheToolbarAlone("Anna Petrova");
        tabs.getTabAt(0).select();
        // Selecting Info must bring the contact's details back.
        rig.view(R.id.contact_details);
        // a second attendee's chat collapses her header the same way
        rig.show(new ContactKey(EVENT, 5003, "Carla Mendes", ContactKey.Source.ATTENDEE, ContactTab.Type.CHAT));
        nameStandsInTheToolbarAlone("Carla Mendes");
    }

    /**
     * Once the contact's header has collapsed, the name reads in the toolbar, and nothing of the
     * header's texts shows between the toolbar and the tab row.
     */
    private void nameStandsInTheToolbarAlone(final String name) {
        final AppBarLayout bar = rig.view(R.id.contact_appbar_layout);
        final TextView title = rig.view(R.id.contact_toolbar_title);
        // Waits for three things at once: the toolbar shows the name, the position text is shown,
        // and the bar's top equals minus its total scroll range, which means it is fully
        // collapsed.
        rig.settle(() -> title.getText().toString().equals(name) && bar.findViewById(R.id.contact_header_position).isShown()
                && bar.getTop() == -bar.getTotalScrollRange());
        assertTrue(AppRig.standsOut(rig.drawn(title)) >= 4.5);
        final Rect shown = new Rect();
        for (final int text : new int[]{R.id.contact_header_name, R.id.contact_header_company, R.id.contact_header_position}) {
            // getGlobalVisibleRect returns false when no part of the view is visible on screen, so
            // none of the header's texts may peek out between the toolbar and the tab row.
            assertFalse(bar.findViewById(text).getGlobalVisibleRect(shown));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChatOpenedWithUnreadMessagesShowsNewMessagesAboveTheFirstUntilItIsRead() throws Exception {
        // the app's chat session and Anna's own client on the replacement chat server
        final ChatServer server = ChatServer.launch(0);
        // Points the app at this server. The property is cleared in the finally block so later
        // tests do not see it.
        System.setProperty("eventicious.chat.server", server.url());
        // A second chat client, for attendee 5001, connected to the same server.
        final ChatSessionTest.Device annasPhone = ChatSessionTest.device(EVENT, 5001);
        try {
            signIn(5002);
            saveSettings(CHAT, "#8E24AA");
            rig.selectEvent(EVENT);
            // The app's session must be started before messages flow, or the room would not reach
            // the DAO.
            final ChatServices.Session session = started(rig.app().getChatServices().getSessionRegistry());
            final ChatServices.Session anna = annasPhone.start();
            // Anna wrote, the user accepted and answered, and she wrote twice more
            anna.sendMessage(5002, "Hi!").blockingAwait();
            final EventDao.ChatDao chats = rig.app().getDatabase().getChatDao();
            rig.waitFor(() -> !chats.findRoomByKey(5001, 5002).isEmpty().blockingGet());
            final String room = chats.findRoomByKey(5001, 5002).blockingGet().getId();
            // Joining is the user accepting. The answer then counts as having read the first
            // message, so only the two messages after it stay unread.
            session.join(5001).blockingAwait();
            session.sendMessage(room, 5001, "On my way").blockingAwait();
            anna.sendMessage(room, 5002, "Shall we meet?").blockingAwait();
            anna.sendMessage(room, 5002, "At the booth").blockingAwait();
            // Unread count 2 and 4 messages in all: the first message, the answer and the two that
            // follow.
            rig.waitFor(() -> chats.findRoomById(room).blockingGet().getUnreadCount() == 2
                    && chats.watchMessages(room).blockingFirst().size() == 4);

            rig.show(new ContactKey(EVENT, 5001, "Anna Petrova", ContactKey.Source.ATTENDEE, ContactTab.Type.CHAT));
            final TextView separator = (TextView) unreadSeparator(1);
            // The separator's text must read at 4.5 against its own first drawn pixel.
            assertTrue(ColorUtils.calculateContrast(separator.getCurrentTextColor(), rig.drawn(separator)[0]) >= 4.5);
            // the room is read; a new message leaves the separator where it stands
            rig.waitFor(() -> chats.findRoomById(room).blockingGet().getUnreadCount() == 0);
            anna.sendMessage(room, 5002, "Near the stairs").blockingAwait();
            rig.shown(R.id.chat_messages_recycler, "Near the stairs");
            unreadSeparator(1);

            // read on leaving, the chat opened again shows none
            rig.show(new ChatScreen());
            rig.waitFor(() -> chats.findRoomById(room).blockingGet().getUnreadCount() == 0);
            rig.activity.onBackPressed();
            rig.waitFor(() -> rig.top() instanceof ContactKey);
            rig.shown(R.id.chat_messages_recycler, "Near the stairs");
            unreadSeparator(0);
        } finally {
            // The other device is stopped first and the server last, after the property is
            // cleared.
            annasPhone.stop();
            System.clearProperty("eventicious.chat.server");
            server.stop(1000);
        }
    }

    /**
     * The app's chat session of the event, once it has logged in.
     */
    private ChatServices.Session started(final ChatServices.SessionRegistry sessions) {
        // Waits until a session exists for the event and the first state it reports is STARTED,
        // then returns that same session.
        rig.waitFor(() -> !sessions.findSession(EVENT).isEmpty().blockingGet()
                && sessions.findSession(EVENT).blockingGet().observeState().blockingFirst() == ChatServices.Session.State.STARTED);
        return sessions.findSession(EVENT).blockingGet();
    }

    /**
     * The "New messages" separators of the chat on screen, when there are the given number; the
     * one stands between the user's answer, which read Anna's first message, and her next one.
     */
    private View unreadSeparator(final int count) {
        final String text = rig.activity.getString(R.string.chat_unread_messages);
        final List<View> separators = new ArrayList<>();
        // Each attempt clears and rebuilds the list from the recycler's current children, so
        // repeated attempts never count a separator twice.
        rig.settle(() -> {
            separators.clear();
            final ViewGroup list = rig.view(R.id.chat_messages_recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRig.withText((ViewGroup) list.getChildAt(i), text) != null) {
                    separators.add(list.getChildAt(i));
                }
            }
            return separators.size() == count;
        });
        // With none expected, there is no separator to place, so null is returned.
        if (count == 0) {
            return null;
        }
        final int[] read = new int[2];
        final int[] at = new int[2];
        final int[] unread = new int[2];
        rig.shown(R.id.chat_messages_recycler, "On my way").getLocationInWindow(read);
        separators.get(0).getLocationInWindow(at);
        rig.shown(R.id.chat_messages_recycler, "Shall we meet?").getLocationInWindow(unread);
        // By window y coordinates, the first separator must lie below the user's answer and above
        // the first unread message.
        assertTrue(read[1] < at[1] && at[1] < unread[1]);
        // Returns the separator's text view rather than its row, so callers can read its colour.
        return AppRig.withText((ViewGroup) separators.get(0), text);
    }

    /**
     * Once the invitation's panel takes the colour, its accept and decline stand out from what is
     * behind them.
     */
    private void readable(final View panel, final String color) {
        // The panel's background must be a ColorDrawable, or the cast fails. The wait ends when
        // its colour equals the given hex.
        rig.waitFor(() -> ((ColorDrawable) panel.getBackground()).getColor() == android.graphics.Color.parseColor(color));
        assertTrue(AppRig.contrast(rig.view(R.id.chat_invitation_accept)) >= 3);
        assertTrue(AppRig.contrast(rig.view(R.id.chat_invitation_decline)) >= 3);
    }

    /**
     * Event 101's settings with one more component, in the given colour, as a content update would
     * bring them.
     */
    private void saveSettings(final String component, final String color) throws Exception {
        // The path is relative to the working directory, and String.replace changes every
        // occurrence of the default colour, not only the first.
        final String json = new String(java.nio.file.Files.readAllBytes(new File(
                "stubs/servers/eventbackend/data/content/101/en/EventSettings.json").toPath()), "UTF-8")
                .replace("\"components\": [", "\"components\": [" + component + ",")
                .replace("#2E7D32", color);
        rig.app().getEventsStorage().getSettingsStorage()
                .saveSettings(EVENT, "en", new Gson().fromJson(json, EventSettings.class)).blockingAwait();
    }

    /**
     * Stores Anna's room with the user (5002) in the invitation's status, and her messages in it.
     */
    public static RatingTables storeInvitation(final EventDao.ChatDao chats, final ChatRoom.InvitationStatus status,
                                               final ChatMessage... messages) {
        // The room's last message date is taken from the last argument. With no messages, indexing
        // the array throws.
        final RatingTables room = (RatingTables) room("r1", 5001, "5001",
                messages[messages.length - 1].getCreatedAt().getTime());
        room.setInvitationStatus(status);
        chats.saveRoom(room).blockingAwait();
        // Adds the user (5002) to the room alongside the room's attendee.
        chats.addMember(room, 5002).blockingAwait();
        // The messages are saved through saveRooms as one list.
        chats.saveRooms(Arrays.asList(messages)).blockingAwait();
        return room;
    }

    public static ChatMessage message(final String id, final String text, final long time) {
        // Every message built here goes into room r1 and comes from attendee 5001. It is created
        // and updated at the same instant.
        final SpeakerTables message = new SpeakerTables();
        message.setId(id);
        message.setRoomId("r1");
        message.setSenderId(5001);
        message.setText(text);
        message.setType(ChatMessage.MessageType.UNSPECIFIED);
        message.setStatus(ChatMessage.Status.SYNCED);
        message.setCreatedAt(new Date(time));
        message.setUpdatedAt(new Date(time));
        return message;
    }

    public static ChatRoom room(final String id, final long userId, final String name, final long lastMessage) {
        // Built as a synced, accepted, direct room created at time 0. The name is the other
        // attendee's id as text.
        final RatingTables room = new RatingTables();
        room.setId(id);
        room.setEventId(EVENT);
        room.setUserId(userId);
        room.setName(name);
        room.setType(ChatRoom.ChatType.DIRECT);
        room.setStatus(ChatRoom.Status.SYNCED);
        room.setInvitationStatus(ChatRoom.InvitationStatus.ACCEPTED);
        room.setCreatedAt(new Date(0));
        room.setLastMessageDate(new Date(lastMessage));
        return room;
    }

    /**
     * The rows of the lists the top screen shows.
     */
    private List<View> rows() {
        final List<View> rows = new ArrayList<>();
        final ViewGroup screens = rig.activity.findViewById(R.id.root_content_container);
        // The last child of the content container is taken to be the top screen, so rows of
        // screens underneath are not included.
        collect(screens.getChildAt(screens.getChildCount() - 1), rows);
        return rows;
    }

    private static void collect(final View view, final List<View> rows) {
        // A shown info view adds its row, and the search goes no deeper into it. A hidden one
        // falls through and is searched like any other group.
        if (view instanceof AttendeeInfoView && view.isShown()) {
            rows.add(AppRig.rowOf(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private List<String> names() throws Exception {
        final List<String> names = new ArrayList<>();
        // The first and last names come from the view's private primaryText and secondaryText
        // fields.
        final Field first = AttendeeInfoView.class.getDeclaredField("primaryText");
        final Field last = AttendeeInfoView.class.getDeclaredField("secondaryText");
        first.setAccessible(true);
        last.setAccessible(true);
        for (final View row : rows()) {
            final AttendeeInfoView info = AppRig.find(row, AttendeeInfoView.class);
            // Each entry is the first name, a space and the last name, in row order, so an index
            // here also indexes rows().
            names.add(first.get(info) + " " + last.get(info));
        }
        return names;
    }
}
