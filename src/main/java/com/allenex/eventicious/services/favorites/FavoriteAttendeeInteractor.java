/*
 * Shows whether one attendee, fixed by attendeeKey and the constructor's eventId, is a favorite,
 * and lets callers change that flag. Both public methods start from the id in the controller's
 * event state. observeFavorite re-queries the favorite DAO for each state. setFavorite uses only
 * the first state: it writes the flag, then looks up the attendee and reports the change to
 * analytics under the attendee's first and last name joined together.
 */
package com.allenex.eventicious.services.favorites;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public final class FavoriteAttendeeInteractor implements FavoritesComponent.FavoriteInteractor {
    private final EventContracts.EventController favoritesProvider;
    private final EventDao.FavoriteDao favoriteDao;
    private final EventDao.AttendeeDao attendeeDao;
    private final Analytics tracker;
    private final ContactKey.Source source;
    private final String attendeeKey;
    private final long eventId;

    public FavoriteAttendeeInteractor(EventContracts.EventController favoritesProvider,
                                      EventDao.FavoriteDao favoriteDao,
                                      EventDao.AttendeeDao attendeeDao,
                                      Analytics tracker,
                                      ContactKey.Source source,
                                      String attendeeKey,
                                      long eventId) {
        super();

        this.favoritesProvider = favoritesProvider;
        this.favoriteDao = favoriteDao;
        this.attendeeDao = attendeeDao;
        this.tracker = tracker;
        this.source = source;
        this.attendeeKey = attendeeKey;
        this.eventId = eventId;
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        // switchMap drops the previous DAO query whenever a new state arrives, so the Boolean
        // stream follows the latest state id instead of merging results from older ones.
        return favoritesProvider.observeState()
                .map(EventContracts.EventState::getId)
                .switchMap(this::favoriteOf);
    }

    private ObservableSource<Boolean> favoriteOf(Long userId) {
        return this.favoriteDao.isFavorite(userId, eventId, Favorite.EntityType.ATTENDEE, attendeeKey);
    }

    @Override
    public Completable setFavorite(boolean isFavorite) {
        // firstElement takes one state and stops listening. If the state stream completes with no
        // item, nothing is written and the Completable just completes. If the attendee lookup is
        // empty, the Maybe completes empty, so tracking is skipped but the Completable still
        // completes.
        return favoritesProvider.observeState()
                .map(EventContracts.EventState::getId)
                .firstElement()
                .flatMap(userId -> updateFavorite(isFavorite, userId))
                .map(FavoriteAttendeeInteractor::contactKeyOf)
                .doOnSuccess(key -> trackFavorite(isFavorite, key))
                .ignoreElement();
    }

    private Maybe<? extends Attendee> updateFavorite(boolean isFavorite, Long userId) {
        // andThen subscribes to the attendee lookup only after the flag write completes; a failed
        // write skips the lookup and fails setFavorite.
        return favoriteDao.addFavoriteFlagged(userId, eventId, Favorite.EntityType.ATTENDEE, attendeeKey, isFavorite)
                .andThen(attendeeDao.findAttendeeByUser(userId, eventId));
    }

    private static String contactKeyOf(Attendee attendee) {
        return AttendeeNames.joinName(attendee.getFirstName(), attendee.getLastName());
    }

    private void trackFavorite(boolean isFavorite, String contactKey) {
        // A source matching neither case tracks nothing. A null source throws NullPointerException
        // from the switch, and because the call runs inside doOnSuccess, that fails the
        // Completable.
        switch (source) {
            case ATTENDEE:
                if (isFavorite) {
                    tracker.trackContactFavoriteAdded(Attendee.Role.ATTENDEE, contactKey, "fromAttendee");
                } else {
                    tracker.trackContactFavoriteRemoved(Attendee.Role.ATTENDEE, contactKey, "fromAttendee");
                }

                break;
            case SPEAKER:
                if (isFavorite) {
                    tracker.trackContactFavoriteAdded(Attendee.Role.SPEAKER, contactKey, "fromSpeaker");
                } else {
                    tracker.trackContactFavoriteRemoved(Attendee.Role.SPEAKER, contactKey, "fromSpeaker");
                }

                break;
        }
    }
}
