/*
 * Shows and changes the favorite flag of one session, stored against this device's id, and reports
 * each change to analytics. observeFavorite re-queries the favorite DAO for every event state the
 * controller emits. setFavorite takes only the first state, writes the flag, and loads the session
 * by its id to get its key. It then logs an added or removed event, tagged with the screen the
 * toggle came from.
 */
package com.allenex.eventicious.services.favorites;

import android.text.TextUtils;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Favorite toggle for one session on this device. The event id comes from each new event state the
 * controller emits.
 */
public final class FavoriteEntityInteractorSession implements FavoritesComponent.FavoriteInteractor {
    /**
     * The screen the toggle came from; sourceName turns each value into the tag sent to analytics,
     * for example FAVORITES into fromFavorites.
     */
    public enum Source {
        SCHEDULE,
        FAVORITES,
        SESSION
    }

    private final EventContracts.EventController favoritesProvider;
    private final EventDao.FavoriteDao favoriteDao;
    private final EventDao.SessionDao sessionDao;
    private final Analytics tracker;
    private final Source source;
    private final String deviceId;
    private final long sessionId;

    public FavoriteEntityInteractorSession(EventContracts.EventController favoritesProvider,
                                           EventDao.FavoriteDao favoriteDao,
                                           EventDao.SessionDao sessionDao,
                                           Analytics tracker,
                                           Source source,
                                           String deviceId,
                                           long sessionId) {
        super();

        this.favoritesProvider = favoritesProvider;
        this.favoriteDao = favoriteDao;
        this.sessionDao = sessionDao;
        this.tracker = tracker;
        this.source = source;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        // switchMap cancels the query for the previous state when a new one arrives, so only the
        // latest event id drives the Boolean stream.
        return favoritesProvider.observeState()
                .map(EventContracts.EventState::getId)
                .switchMap(this::favoriteOf);
    }

    /**
     * The eventId is the id taken from the latest event state.
     */
    private ObservableSource<Boolean> favoriteOf(Long eventId) {
        return this.favoriteDao.isFavorite(eventId, sessionId, Favorite.EntityType.SESSION, deviceId);
    }

    @Override
    public Completable setFavorite(boolean isFavorite) {
        // Only the first emitted state is used. An empty state stream, or a session lookup that
        // finds nothing, completes without any tracking call, and a failed write fails the
        // Completable.
        return favoritesProvider.observeState()
                .map(EventContracts.EventState::getId)
                .firstElement()
                .flatMap(eventId -> updateFavorite(isFavorite, eventId))
                .map(Entity::getKey)
                .doOnSuccess(key -> trackFavorite(isFavorite, key))
                .ignoreElement();
    }

    private Maybe<? extends Entity> updateFavorite(boolean isFavorite, Long eventId) {
        // andThen starts the session lookup only after the write has completed, so the key is read
        // once the flag is stored.
        return favoriteDao.addFavoriteFlagged(eventId, sessionId, Favorite.EntityType.SESSION, deviceId, isFavorite)
                .andThen(sessionDao.findSessionByKey(eventId, sessionId));
    }

    private void trackFavorite(boolean isFavorite, String sessionKey) {
        final String sourceName = sourceName(source);

        // This guard catches a null or empty tag from sourceName and logs the source instead of
        // sending an untagged event; the favorite write has already happened by this point.
        if (TextUtils.isEmpty(sourceName)) {
            Logger2.warn("FavoriteSession",
                      "Unable to track favorite session event: '%s' source is not supported",
                      source);

            return;
        }

        if (isFavorite) {
            tracker.trackSessionFavoriteAdded(sessionKey, sourceName);
        } else {
            tracker.trackSessionFavoriteRemoved(sessionKey, sourceName);
        }
    }

    private static String sourceName(Source source) {
        switch (source) {
            case SCHEDULE:
                return "fromSchedule";
            case SESSION:
                return "fromSession";
            case FAVORITES:
                return "fromFavorites";
            default:
                return null;
        }
    }
}
