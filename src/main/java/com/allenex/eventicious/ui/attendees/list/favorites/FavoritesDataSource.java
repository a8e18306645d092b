/*
 * Supplies favorite attendees or favorite speakers to the shared list screen. loadAttendees and
 * loadUserKeys follow the event controller's state, map each state to its event id and switchMap
 * into a DAO query picked by the ContactKey.Source, so changing events cancels the previous query.
 * Favorite toggles go to the remote favorites source, and the title depends only on the source.
 */
package com.allenex.eventicious.ui.attendees.list.favorites;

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

final class FavoritesDataSource implements AttendeeListContract.DataSource {

    private final ContactKey.Source source;
    private final EventContracts.EventController events;
    private final FavoritesComponent.FavoritesRemoteSource favorites;
    private final EventDao.AttendeeDao attendeeDao;
    private final Analytics profile;
    /**
     * Holds DeviceInfo.getAndroidId for the app context and is passed as the second argument to
     * both browse queries; the numeric event id comes with each emission instead.
     */
    private final String eventId;

    FavoritesDataSource(ContactKey.Source source, App.AppComponent appComponent) {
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
     * Sources other than ATTENDEE and SPEAKER yield an erroring Observable, delivered to the
     * loadAttendees subscriber instead of thrown. this.eventId is needed because the parameter of
     * the same name shadows the field.
     */
    private ObservableSource<Iterator<AttendeeRow>> fetchAttendees(Long eventId) {
        switch (source) {
            case ATTENDEE:
                return attendeeDao.browseByCompany(eventId, this.eventId);
            case SPEAKER:
                return attendeeDao.browseByTitle(eventId, this.eventId);
            default:
                return Observable.error(new IllegalArgumentException("Unsupported source " + source));
        }
    }

    @Override
    public Completable setFavorite(AttendeeRow attendee, boolean favorite) {
        // The row's own event id is used, so unsetting a favorite affects the event the row came
        // from even if the state has since moved on.
        return favorites.setAttendeeFavorite(attendee.getEventId(), attendee.getId(), favorite);
    }

    @Override
    public Observable<String> loadUserKeys() {
        return events.observeState().map(EventContracts.EventState::getId).switchMap(this::loadUserKey);
    }

    /**
     * ATTENDEE reads findNames and SPEAKER reads findEmails, keyed only by the event id.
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
                return "Favorite attendees";
            case SPEAKER:
                return "Favorite speakers";
            default:
                throw new IllegalArgumentException("Unsupported source " + source);
        }
    }
}
