/*
 * Supplies the full attendee or speaker list, plus per-event key strings, to the shared list
 * screen. Both loadAttendees and loadUserKeys follow the event controller's state stream, map each
 * state to its event id and switchMap into a DAO query chosen by the ContactKey.Source given at
 * construction, so a new event drops the previous query. Favorite toggles go straight to the
 * remote favorites source, and the title depends only on the source.
 */
package com.allenex.eventicious.ui.attendees.list.all;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.favorites.FavoritesComponent;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeListContract;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Iterator;

final class AllAttendeesDataSource implements AttendeeListContract.DataSource {

    private final ContactKey.Source source;
    private final EventContracts.EventController events;
    private final FavoritesComponent.FavoritesRemoteSource favorites;
    private final EventDao.AttendeeDao attendeeDao;
    private final Analytics profile;
    /**
     * Set from DeviceInfo.getAndroidId for the app context and passed as the second argument of
     * both browse queries; it is not the numeric event id, which arrives with each emission as a
     * parameter of the same name.
     */
    private final String eventId;

    AllAttendeesDataSource(ContactKey.Source source, App.AppComponent appComponent) {
        this.source = source;
        this.events = appComponent.getEventsStorage().getController();
        this.favorites = appComponent.getFavorites().getRemoteSource();
        this.attendeeDao = appComponent.getDatabase().getAttendeeDao();
        this.profile = appComponent.getAnalytics();
        this.eventId = DeviceInfo.getAndroidId(appComponent.getContext());
    }

    @Override
    public Observable<Iterator<AttendeeRow>> loadAttendees() {
        return events.observeState()
                     .map(EventContracts.EventState::getId)
                     .switchMap(this::fetchAttendees);
    }

    /**
     * Only ATTENDEE and SPEAKER have queries; any other source gives an Observable that errors at
     * once instead of throwing here, so the failure reaches whoever subscribed to loadAttendees.
     * The parameter shadows the field, hence this.eventId for the stored string.
     */
    private ObservableSource<Iterator<AttendeeRow>> fetchAttendees(Long eventId) {
        switch (source) {
            case ATTENDEE:
                return attendeeDao.browseAttendees(eventId, this.eventId);
            case SPEAKER:
                return attendeeDao.browseByRole(eventId, this.eventId);
            default:
                return Observable.error(new IllegalArgumentException("Unsupported source " + source));
        }
    }

    @Override
    public Completable setFavorite(AttendeeRow attendee, boolean favorite) {
        // Uses the row's own event id, not the current state's, so the toggle goes to the event
        // the row was loaded from.
        return favorites.setAttendeeFavorite(attendee.getEventId(), attendee.getId(), favorite);
    }

    @Override
    public Observable<String> loadUserKeys() {
        return events.observeState().map(EventContracts.EventState::getId).switchMap(this::loadUserKey);
    }

    /**
     * Same source switch as fetchAttendees: ATTENDEE reads findNames and SPEAKER reads findEmails,
     * both keyed by the event id alone.
     */
    private ObservableSource<String> loadUserKey(Long eventId) {
        switch (source) {
            case ATTENDEE:
                return attendeeDao.findNames(eventId);
            case SPEAKER:
                return attendeeDao.findEmails(eventId);
            default:
                return Observable.error(new IllegalArgumentException("Unsupported source " + source));
        }
    }

    @Override
    public Analytics getProfile() {
        return profile;
    }

    @Override
    public String getTitle() {
        // Unlike the stream methods, an unsupported source throws here synchronously.
        switch (source) {
            case ATTENDEE:
                return "Attendees";
            case SPEAKER:
                return "Speakers";
            default:
                throw new IllegalArgumentException("Unsupported source " + source);
        }
    }
}
