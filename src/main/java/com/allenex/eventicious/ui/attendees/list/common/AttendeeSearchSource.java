/*
 * Supplies attendee search results and records favorite changes for the search screen. search()
 * follows the current event's id and, for each id, queries the attendee DAO in one of three ways
 * chosen by the search type and the attendee role. Moving to a new event drops the previous query.
 * Selecting a row stores the favorite through the remote favorites service, and the analytics
 * calls run separately through applyItemSelection and loadData.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import com.allenex.eventicious.db.EventDao.AttendeeDao;
import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.favorites.FavoritesComponent.FavoritesRemoteSource;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.search.Search;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
public final class AttendeeSearchSource implements Search.DataSource {

    protected final EventContracts.EventController attendeesService;
    protected final FavoritesRemoteSource favoritesService;
    protected final AttendeeDao attendeesDao;
    protected final NotificationDao chatsDao;
    private final Analytics accountService;
    private final String eventId;
    private final Attendee.Role role;
    /**
     * CHAT_ATTENDEE takes priority over the role when the query is chosen.
     */
    private final Search.Type type;

    public AttendeeSearchSource(Attendee.Role role, Search.Type type,
                                EventContracts.EventController attendeesService,
                                FavoritesRemoteSource favoritesService, AttendeeDao attendeesDao,
                                NotificationDao chatsDao, Analytics analyticsService, String eventId) {

        this.role = role;
        this.type = type;
        this.attendeesService = attendeesService;
        this.favoritesService = favoritesService;
        this.attendeesDao = attendeesDao;
        this.chatsDao = chatsDao;
        accountService = analyticsService;
        this.eventId = eventId;
    }

    @SuppressWarnings("checkstyle:HiddenField")
    @Override
    public Observable<Iterator<AttendeeRow>> search(Collection<String> filter) {
        return attendeesService
                .observeState()
                .map(EventContracts.EventState::getId)
                .switchMap((eventId) -> searchAttendees(filter, eventId));
    }

    /**
     * eventID is the numeric id from the event state, while the string eventId field is passed
     * alongside it to every DAO query.
     */
    private ObservableSource<Iterator<AttendeeRow>> searchAttendees(Collection<String> filter, Long eventID) {
        if (type == Search.Type.CHAT_ATTENDEE) {
            // When watchById gives no profile, toSingle substitutes -1 as the attendee id, so the
            // paged search still runs.
            return chatsDao
                    .watchById(eventID)
                    .map(ProfileEntity::getAttendeeId)
                    .toSingle(-1L)
                    .flatMapObservable(attendeeId -> searchPaged(eventID, filter, attendeeId));
        }

        switch (role) {
            case ATTENDEE:
                return attendeesDao
                        .searchAttendees(eventID, filter, eventId);
            case SPEAKER:
                return attendeesDao
                        .searchByName(eventID, filter, eventId);
            // Any role other than ATTENDEE or SPEAKER yields an error stream instead of results,
            // so the subscriber receives onError.
            default:
                return Observable
                        .error(new UnsupportedOperationException("Unsupported role: " + role));
        }
    }

    private ObservableSource<Iterator<AttendeeRow>> searchPaged(Long eventId, Collection<String> filter, Long id) {
        return attendeesDao
                .searchAttendeesPaged(eventId, filter, this.eventId, id);
    }

    @Override
    public Completable saveItemSelection(AttendeeRow item, boolean selected) {
        // The returned Completable does no work until it is subscribed; AttendeeSearchController
        // subscribes to it and calls applyItemSelection only after it completes.
        return favoritesService.setAttendeeFavorite(item.getEventId(), item.getId(), selected);
    }

    @Override
    public void applyItemSelection(AttendeeRow item, boolean selected) {
        // The label "fromSearch" marks the screen the change came from; the list and favorites
        // presenters pass their own labels.
        final String name = AttendeeNames.joinName(item.getFirstName(), item.getLastName());
        if (selected) {
            accountService.trackFavoriteAdded(role, name, "fromSearch");
        } else {
            accountService.trackFavoriteRemoved(role, name, "fromSearch");
        }
    }

    @Override
    public void loadData() {
        accountService.trackSearch(role);
    }
}
