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
 * Favorite toggle for one session, identified by eventKey within eventId. The id used as userId
 * comes from each new event state the controller emits.
 */
public final class FavoriteEntityInteractorSession implements FavoritesComponent.FavoriteInteractor {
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
    private final String eventKey;
    private final long eventId;

    public FavoriteEntityInteractorSession(EventContracts.EventController favoritesProvider,
                                           EventDao.FavoriteDao favoriteDao,
                                           EventDao.SessionDao sessionDao,
                                           Analytics tracker,
                                           Source source,
                                           String eventKey,
                                           long eventId) {
        super();

        this.favoritesProvider = favoritesProvider;
        this.favoriteDao = favoriteDao;
        this.sessionDao = sessionDao;
        this.tracker = tracker;
        this.source = source;
        this.eventKey = eventKey;
        this.eventId = eventId;
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        return favoritesProvider.observeState()
                .map(EventContracts.EventState::getId)
                .switchMap(this::favoriteOf);
    }

    /**
     * The userId is the id taken from the latest event state.
     */
    private ObservableSource<Boolean> favoriteOf(Long userId) {
        return this.favoriteDao.isFavorite(userId, eventId, Favorite.EntityType.SESSION, eventKey);
    }

    @Override
    public Completable setFavorite(boolean isFavorite) {
        return favoritesProvider.observeState()
                .map(EventContracts.EventState::getId)
                .firstElement()
                .flatMap(userId -> updateFavorite(isFavorite, userId))
                .map(Entity::getKey)
                .doOnSuccess(key -> trackFavorite(isFavorite, key))
                .ignoreElement();
    }

    /**
     * The favorite flag is written first. The session lookup follows, and its key is what
     * analytics records.
     */
    private Maybe<? extends Entity> updateFavorite(boolean isFavorite, Long userId) {
        return favoriteDao.addFavoriteFlagged(userId, eventId, Favorite.EntityType.SESSION, eventKey, isFavorite)
                .andThen(sessionDao.findSessionByKey(userId, eventId));
    }

    /**
     * Analytics only. By this point the favorite change has already been saved, so an unmapped
     * source only logs a warning.
     */
    private void trackFavorite(boolean isFavorite, String sessionKey) {
        final String sourceName = sourceName(source);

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

    /**
     * Returns null for any source without a label, and trackFavorite treats that as unsupported.
     */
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
