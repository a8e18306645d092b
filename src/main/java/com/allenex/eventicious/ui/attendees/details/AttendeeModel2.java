package com.allenex.eventicious.ui.attendees.details;

import com.jakewharton.rxrelay2.PublishRelay;
import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.ChatHandler;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.NetworkingHandler;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.ui.attendees.details.chat.ChatContactTab;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoTab;
import com.allenex.eventicious.ui.attendees.details.meetings.MeetingsTab;

import io.reactivex.Observable;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies attendee data, the visible tabs and self-detection for the contact screen. Chat and
 * meetings tabs are hidden for the user's own profile and for favorites.
 */
class AttendeeModel2 implements ContactContract.Model {
    private final EventContracts.EventController attendees;
    private final EventDao.AttendeeDao dao;
    private final EventDao.NotificationDao notificationDao;

    private final Analytics analytics;

    private final long eventId;
    private final long attendeeId;

    /**
     * A PublishRelay does not replay, so values accepted before the presenter subscribes are lost.
     */
    private final PublishRelay<Boolean> favoriteChangeStream = PublishRelay.create();
    /**
     * Written only by updateRoom and read in emitFavorite, so emitFavorite sees the value left by
     * updateRoom's last call.
     */
    private boolean showChats = false;

    AttendeeModel2(App.AppComponent appComponent, long eventId, long attendeeId) {
        this.eventId = eventId;
        this.attendeeId = attendeeId;

        this.attendees = appComponent.getEventsStorage().getEventController();
        this.dao = appComponent.getDatabase().getAttendeeDao();
        this.notificationDao = appComponent.getDatabase().getNotificationDao();

        this.analytics = appComponent.getAnalytics();
    }

    @Override
    public Observable<Attendee> observeAttendee() {
        return dao.findAttendeeInEvent(eventId, attendeeId);
    }

    @Override
    public Observable<List<ContactTab>> loadTabs() {
        return attendees.observeState()
                .switchMap(EventContracts.EventState::getComponents)
                .compose(TagFilter.forComponents(eventId, notificationDao))
                .map(AttendeeModel2::tabFlags)
                .flatMapSingle(this::resolveRoom)
                .flatMapSingle(this::favoriteFlags)
                .map(this::buildTabs);
    }

    private SingleSource resolveRoom(TabFlags tabFlags) {
        // -1 marks no attendee id on the profile. updateRoom treats -1 as the only case that sets
        // showChats.
        return notificationDao.watchById(eventId)
                .map(ProfileEntity::getAttendeeId)
                .toSingle(-1L)
                .doOnSuccess(attendeeRoomId -> emitFavorite(tabFlags, attendeeRoomId))
                .doOnSuccess(this::updateRoom)
                .map(attendeeRoomId -> withoutSelf(tabFlags, attendeeRoomId));
    }

    /**
     * Uses exact class matches, so subclasses of ChatHandler or NetworkingHandler do not enable a
     * tab.
     */
    private static TabFlags tabFlags(List<BaseComponentHandler> componentHandlers) {
        boolean showChats = false;
        boolean showMeetings = false;

        for (BaseComponentHandler handler : componentHandlers) {
            if (ChatHandler.class.equals(handler.getClass())) {
                showChats = true;
            }

            if (NetworkingHandler.class.equals(handler.getClass())) {
                showMeetings = true;
            }
        }

        return new TabFlags(showChats, showMeetings);
    }

    private void emitFavorite(TabFlags tabFlags, Long attendeeRoomId) {
        // Emits true only when a chat or meetings tab was enabled, the profile's attendee id
        // equals the shown attendee, and showChats is set.
        favoriteChangeStream.accept((tabFlags.hasChat || tabFlags.hasMeetings) && attendeeRoomId == attendeeId && showChats);
    }

    private void updateRoom(Long attendeeRoomId) {
        showChats = attendeeRoomId == -1;
    }

    /**
     * When the profile's attendee is the shown attendee, both chat and meetings are hidden.
     */
    private TabFlags withoutSelf(TabFlags tabFlags, Long attendeeRoomId) {
        return new TabFlags(tabFlags.hasChat && attendeeRoomId != attendeeId, tabFlags.hasMeetings && attendeeRoomId != attendeeId);
    }

    @Override
    public Observable<Boolean> observeFavoriteChanges() {
        return favoriteChangeStream;
    }

    private SingleSource favoriteFlags(TabFlags tabFlags) {
        return dao
                .findAttendeeByUser(eventId, attendeeId)
                .map(Attendee::isRefused)
                .toSingle(false)
                .map(favorite -> applyFavorite(tabFlags, favorite));
    }

    /**
     * The info tab is always present and always first. It always uses Source.ATTENDEE, whatever
     * source the key carried.
     */
    private List buildTabs(TabFlags tabFlags) {
        List tabs = new ArrayList<>();
        tabs.add(new ContactInfoTab(attendeeId, eventId, ContactKey.Source.ATTENDEE));

        if (tabFlags.hasChat) {
            tabs.add(new ChatContactTab(eventId, attendeeId));
        }

        if (tabFlags.hasMeetings) {
            tabs.add(new MeetingsTab(attendeeId));
        }

        return tabs;
    }

    /**
     * A refused attendee loses both tabs. For example, hasChat true with favorite true gives
     * hasChat false.
     */
    private static TabFlags applyFavorite(TabFlags tabFlags, Boolean isFavorite) {
        return new TabFlags(tabFlags.hasChat && !isFavorite, tabFlags.hasMeetings && !isFavorite);
    }

    @Override
    public void trackTab(ContactTab.Type tab, String attendeeName) {
        // The attendee name is quoted inside the screen name, e.g. Attendee Info: "Ann Lee".
        switch (tab) {
            case INFO:
                analytics.trackScreen(String.format("Attendee Info: \"%s\"", attendeeName));
                break;

            case CHAT:
                analytics.trackScreen(String.format("Attendee Chat: \"%s\"", attendeeName));
                break;

            case NETWORKING:
                analytics.trackScreen(String.format("Attendee Meeting: \"%s\"", attendeeName));
                break;

            // Reached only by a tab type that is not listed above.
            default:
                Logger2.debug("Analytics", "Attendee Tab is not tracked: unknown tab type %s", tab);
                break;
        }
    }

    private static class TabFlags {
        final boolean hasChat;
        final boolean hasMeetings;

        private TabFlags(boolean hasChat, boolean hasMeetings) {
            this.hasChat = hasChat;
            this.hasMeetings = hasMeetings;
        }
    }
}
