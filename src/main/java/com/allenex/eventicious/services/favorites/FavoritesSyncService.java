/*
 * Stores favorite changes for this device locally. While the app is in the foreground, it also
 * pushes them to the favorites API and pulls server changes back. The constructor subscribes to
 * app state: FOREGROUND starts a sync loop and any other state disposes it. For the current event,
 * the loop runs syncRemote at once, then every five minutes and after every login. Each run sends
 * local creates and deletes, pulls changes since a stored per-event sync time when a user is
 * signed in, applies the replies to the DAO and advances that time.
 */
package com.allenex.eventicious.services.favorites;

import android.content.Context;
import android.util.Pair;

import com.allenex.eventicious.api.FavoritesApi2;
import com.allenex.eventicious.api.model.operations.FavoriteRequestCreate;
import com.allenex.eventicious.api.model.operations.FavoriteResponseCreate;
import com.allenex.eventicious.api.model.operations.FavoriteResponseDelete;
import com.allenex.eventicious.api.model.operations.FavoriteType;
import com.allenex.eventicious.api.model.operations.FavoritesRequest;
import com.allenex.eventicious.api.model.operations.FavoritesResponse;
import com.allenex.eventicious.api.model.operations.OperationRequestDelete;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.auth.AuthAction;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

@SuppressWarnings({"CodeBlock2Expr", "Convert2Lambda"})
public final class FavoritesSyncService implements FavoritesComponent.FavoritesRemoteSource {
    private static final String KEY_SYNC_TIME = "favorites.sync_time";

    // A one-thread scheduler shared by the sync loop and by the local writes in setFavorite, so
    // their subscriptions happen one after another on the same thread.
    private final Scheduler syncScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    // Holds the running sync loop. clear disposes it but keeps the container usable, so a later
    // FOREGROUND can add a new loop.
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final StoreProvider syncPrefs;
    private final EventContracts.EventController eventProvider;
    private final EventDao.FavoriteDao favoriteDao;
    private final FavoritesApi2 apiService;
    private final AuthComponent.CurrentUserStore authState;
    private final AuthComponent.AuthService authActions;
    private final StateStore settings;
    private final Context context;

    public FavoritesSyncService(Context context,
                                StoreProvider syncPrefs,
                                EventContracts.EventController eventProvider,
                                EventDao.FavoriteDao favoriteDao,
                                FavoritesApi2 apiService,
                                AppApi.AppStateProvider appStateProvider,
                                AuthComponent.CurrentUserStore authState,
                                AuthComponent.AuthService authActions,
                                StateStore settings) {
        super();

        this.syncPrefs = syncPrefs;
        this.eventProvider = eventProvider;
        this.favoriteDao = favoriteDao;
        this.apiService = apiService;
        this.authState = authState;
        this.authActions = authActions;
        this.settings = settings;

        this.context = context;

        appStateProvider.getState().subscribe(this::onAppStateChanged);
    }

    // Read when used, as the screens read it: the favorites of this device are the ones they show.
    private String deviceId() {
        return DeviceInfo.getAndroidId(context);
    }

    private void onAppStateChanged(AppState state) {
        if (state == AppState.FOREGROUND) {
            startSync();
        } else {
            stopSync();
        }
    }

    private void startSync() {
        // distinctUntilChanged keeps a repeated event id from restarting the timer, and switchMap
        // drops the old event's timer and login listener when the id changes. With the empty error
        // consumer, an error reaching this point ends the loop quietly, though syncRemote already
        // turns its own errors into completion.
        disposables.add(
                eventProvider.observeState()
                        .map(EventContracts.EventState::getId)
                        .distinctUntilChanged()
                        .switchMap(this::syncFavorites)
                        .flatMapCompletable(eventId -> syncRemote(eventId))
                        .subscribeOn(syncScheduler)
                        .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    private ObservableSource<Long> syncFavorites(Long event) {
        // -1 is the state id for "no current event". Observable.never parks the switchMap until a
        // real id arrives, so nothing is synced in the meantime.
        if (event == -1) {
            Logger2.debug("Favorites", "Favorites update is turned off: no current event");
            return Observable.never();
        } else {
            Logger2.debug("Favorites", "Favorites update is turned on");
            // The interval emits its first tick immediately and then one every 5 minutes, merged
            // with login actions. The final map swaps each tick count or action for the event id,
            // the only value syncRemote needs.
            return Observable.merge(Observable.interval(0L, 5L, TimeUnit.MINUTES)
                                        .doOnNext(FavoritesSyncService::logSyncTimer),

                                authActions.observeActions()
                                        .filter(FavoritesSyncService::isLogin)
                                        .doOnNext(FavoritesSyncService::logAuthSync)
                                        .doOnNext(this::syncOnAuth))

                     .map(o1 -> passThrough(event, o1));
        }
    }

    private static void logSyncTimer(Long tickCount) {
        Logger2.debug("Favorites", "Sync favorites by timer [%s]", tickCount);
    }

    private static boolean isLogin(AuthAction action) {
        return action.getType() == AuthAction.Type.LOGIN;
    }

    private static void logAuthSync(AuthAction action) {
        Logger2.debug("Favorites", "Sync favorites by auth action");
    }

    private void syncOnAuth(AuthAction action) {
        // Zeroing the stored time makes the next pull ask for every change since 1970, because
        // getFavorites receives new Date(0). The reset runs in doOnNext before the mapped id
        // reaches syncRemote, so when the action's event is the current one, that same run already
        // does a full pull.
        resetSyncTime(action.getEventId());
    }

    private void stopSync() {
        disposables.clear();
    }

    @Override
    public Completable setSessionFavorite(long eventId, long userId, boolean isFavorite) {
        return setFavorite(eventId, userId, Favorite.EntityType.SESSION, isFavorite);
    }

    @Override
    public Completable setAttendeeFavorite(long eventId, long userId, boolean isFavorite) {
        return setFavorite(eventId, userId, Favorite.EntityType.ATTENDEE, isFavorite);
    }

    private Completable setFavorite(long eventId,
                                    long userId,
                                    Favorite.EntityType type,
                                    boolean isFavorite) {
        // Only the local DAO is written here and no request is sent; network traffic happens only
        // in syncRemote.
        return favoriteDao.addFavoriteFlagged(eventId, userId, type, deviceId(), isFavorite)
                .subscribeOn(syncScheduler);
    }

    private Completable syncRemote(long eventId) {
        // zip waits for both DAO reads; the first list becomes the request's creates and the
        // second its deletes. shouldRetry accepts every error, so a failed read, push or pull
        // completes this run quietly, and the loop in startSync survives to the next tick or
        // login.
        return Single.zip(favoriteDao.getFavorites(eventId, deviceId()),
                          favoriteDao.getFavoritesByType(eventId, deviceId()),
                          Pair::new)
                .map(this::buildRequest)
                .flatMap(request -> sendRequest(eventId, request))
                .flatMapCompletable(response -> buildSyncActions(eventId, response))
                .onErrorComplete(FavoritesSyncService::shouldRetry);
    }

    private FavoritesRequest buildRequest(Pair<List<Favorite>, List<Favorite>> data) {
        final List<Favorite> creates = data.first;
        final List<Favorite> deletes = data.second;

        // Favorites whose type maps to no FavoriteType are left out, and deletes are sent by local
        // id only. Empty lists still produce a request.
        final List<FavoriteRequestCreate> createRequests = new ArrayList<>(creates.size());
        for (Favorite create : creates) {
            final FavoriteType type = toFavoriteType(create.getEntityType());

            if (type == null) {
                continue;
            }

            createRequests.add(new FavoriteRequestCreate(create.getEventId(),
                                                         create.getEntityId(),
                                                         type,
                                                         deviceId()));
        }

        final List<OperationRequestDelete> deleteRequests = new ArrayList<>(deletes.size());
        for (Favorite delete : deletes) {
            deleteRequests.add(new OperationRequestDelete(delete.getId()));
        }

        return new FavoritesRequest(createRequests, deleteRequests);
    }

    // The push response advances the sync time only after the pull, so the pull asks for every
    // change newer than the last sync.
    private SingleSource<FavoritesResponse> sendRequest(long eventId, FavoritesRequest request) {
        return apiService.syncFavorites(request)
                .flatMap(response -> Single.wrap(confirmSync(eventId, response))
                        .doOnSuccess(r -> applyResponse(eventId, response)));
    }

    private void applyResponse(long eventId, FavoritesResponse response) {
        saveSyncTime(eventId, response.getCreates());
    }

    private SingleSource<FavoritesResponse> confirmSync(long eventId, FavoritesResponse response) {
        // Without a current user for this event, the pull is skipped and the push reply itself
        // flows on, to be applied once in syncRemote.
        if (!this.authState.hasCurrentUser(eventId)) {
            return Single.just(response);
        }

        final long syncTime = getSyncTime(eventId);

        // The pull's reply r is what sendRequest finally emits, so syncRemote applies r while the
        // push reply is applied inside this chain. The pull's sync time is saved here, before
        // sendRequest saves the push's.
        return this.apiService.getFavorites(new Date(syncTime))
                // The push's own reply is stored first: it alone holds the ids of those just created.
                .flatMap(r -> Completable.wrap(buildSyncActions(eventId, response)).toSingleDefault(r))
                .doOnSuccess(r -> applyResponseChanges(eventId, r));
    }

    private void applyResponseChanges(long eventId, FavoritesResponse r) {
        saveSyncTime(eventId, r.getCreates());
    }

    private CompletableSource buildSyncActions(long eventId, FavoritesResponse response) {
        // Actions are collected first and handed to syncPrefs.saveAll in one call; a reply with no
        // usable entries yields an empty list.
        final List<Completable> actions = new ArrayList<>();

        for (FavoriteResponseCreate create : response.getCreates()) {
            final Favorite.EntityType type = toEntityType(create.getType());
            // A create needs a server id, an entity id and a known type; if any of them is
            // missing, the create is dropped.
            if (create.getId() == null || create.getEntityId() == null || type == null) {
                continue;
            }

            actions.add(this.favoriteDao.addFavoriteWithNote(eventId,
                                                             create.getEntityId(),
                                                             type,
                                                             create.getId(),
                                                             deviceId(),
                                                             create.getUpdatedAt()));
        }

        for (FavoriteResponseDelete delete : response.getDeletes()) {
            // A delete with a server id removes that row. One without a server id goes to
            // favoriteDao.addFavorite with its entity id and type, and is dropped if either of
            // those is missing.
            if (delete.getId() != null) {
                actions.add(favoriteDao.removeFavorite(delete.getId()));
            } else {
                final Favorite.EntityType type = toEntityType(delete.getType());
                if (delete.getEntityId() == null || type == null) {
                    continue;
                }

                actions.add(favoriteDao.addFavorite(eventId, delete.getEntityId(), type));
            }
        }

        return this.syncPrefs.saveAll(actions);
    }

    private long getSyncTime(long eventId) {
        // Returns 0 for an event never synced, so that event's first pull asks for changes since
        // the epoch.
        return settings.getEventLong(eventId, KEY_SYNC_TIME, 0L);
    }

    private void resetSyncTime(long eventId) {
        settings.putEventLong(eventId, KEY_SYNC_TIME, 0L);
    }

    // Keeps the event id and discards the tick or auth action that triggered the sync.
    private static Long passThrough(Long value, Object ignored) {
        return value;
    }

    private static Long maxSyncTime(Long currentTime, FavoriteResponseCreate create) {
        // A create without updatedAt counts as 0, so it can never raise the sync time.
        return Math.max(currentTime,
                        create.getUpdatedAt() != null
                        ? create.getUpdatedAt().getTime()
                        : 0);
    }

    private void saveSyncTime(long eventId, List<FavoriteResponseCreate> creates) {
        // Example: with an old time of 1000, creates stamped 1500 and null fold to 1500, and 1500
        // is stored. A later push reply stamped 1200 gives max(1500, 1200), which leaves 1500, so
        // the stored time never moves backward.
        final long newSyncTime = CollectionsKt.fold(creates, 0L,
                                     FavoritesSyncService::maxSyncTime);
        final long oldSyncTime = getSyncTime(eventId);
        settings.putEventLong(eventId, KEY_SYNC_TIME, Math.max(oldSyncTime, newSyncTime));
    }

    private static FavoriteType toFavoriteType(Favorite.EntityType entityType) {
        // Null maps to null, as does any constant other than ATTENDEE and SESSION; buildRequest
        // then skips that favorite.
        if (entityType == null) {
            return null;
        }

        switch (entityType) {
            case ATTENDEE:
                return FavoriteType.ATTENDEE;
            case SESSION:
                return FavoriteType.SESSION;
            default:
                return null;
        }
    }

    private static Favorite.EntityType toEntityType(FavoriteType favoriteType) {
        // The reverse of toFavoriteType; a null result makes buildSyncActions skip that entry.
        if (favoriteType == null) {
            return null;
        }

        switch (favoriteType) {
            case ATTENDEE:
                return Favorite.EntityType.ATTENDEE;

            case SESSION:
                return Favorite.EntityType.SESSION;
            default:
                return null;
        }
    }

    private static boolean shouldRetry(Throwable ignored) {
        return true;
    }
}
