/*
 * Groups the favorites collaborators handed out to screens: a remote source for session and
 * attendee flags, and an alarm scheduler. FavoritesSyncService, FavoritesAlarmManager and the two
 * favorite interactors implement the interfaces declared here.
 */
package com.allenex.eventicious.services.favorites;

import io.reactivex.Completable;
import io.reactivex.Observable;

public final class FavoritesComponent {
    private final AlarmScheduler alarmScheduler;
    private final FavoritesRemoteSource remoteSource;

    public FavoritesComponent(FavoritesRemoteSource remoteSource,
                              AlarmScheduler alarmScheduler) {
        super();

        this.alarmScheduler = alarmScheduler;
        this.remoteSource = remoteSource;
    }

    /**
     * Declares no methods. FavoritesAlarmManager, which implements it, does its work from its
     * constructor subscription.
     */
    public interface AlarmScheduler {
    }

    public interface FavoritesRemoteSource {
        Completable setSessionFavorite(long eventId, long sessionId, boolean isFavorite);

        Completable setAttendeeFavorite(long eventId, long attendeeId, boolean isFavorite);

        /**
         * The name the schedule screens use for {@link #setSessionFavorite}.
         */
        default Completable setFavorite(long eventId, long sessionId, boolean isFavorite) {
            return setSessionFavorite(eventId, sessionId, isFavorite);
        }
    }

    public interface FavoriteInteractor {
        Observable<Boolean> observeFavorite();

        Completable setFavorite(boolean isFavorite);
    }

    public FavoritesRemoteSource getRemoteSource() {
        return remoteSource;
    }

    /**
     * The name the sessions screens use for {@link #getRemoteSource}.
     */
    public FavoritesRemoteSource getFavoritesInteractor() {
        // Returns the same object as getRemoteSource.
        return remoteSource;
    }
}
