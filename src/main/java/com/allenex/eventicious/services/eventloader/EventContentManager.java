/*
 * Runs the content pipeline in order: content info, then settings, then per-component data, then a
 * background image pass, and finally the database writes. Loads are cached by event id and locale,
 * so a repeat call gets the cached Completable until that entry is removed. On completion, the
 * event id is pushed to observeCurrentId subscribers. Building a load starts nothing: work runs on
 * the io scheduler once subscribed, and results arrive on the Android main thread.
 */
package com.allenex.eventicious.services.eventloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.jakewharton.rxrelay2.PublishRelay;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.locale.LocaleService;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the current state of the event by its ID and loads the fresh event data if necessary.
 */
public final class EventContentManager implements EventContracts.CurrentEventStore {
    /**
     * Hot relay with no replay: only observers already subscribed when a load completes receive
     * its event id.
     */
    private final com.jakewharton.rxrelay2.PublishRelay<Long> changes = PublishRelay.create();
    /**
     * Concurrent map because entries are removed from doFinally callbacks, outside the
     * synchronized method that adds them.
     */
    private final Map<EventKey, io.reactivex.Completable> activeLoads = new ConcurrentHashMap<>();

    @NonNull
    private final Context context;
    @NonNull
    private final EventContracts.EventSettingsStorage settingsSource;
    @NonNull
    private final StoreProvider database;
    @NonNull
    private final ApiServices api;
    @NonNull
    private final AuthComponent.AuthService authService;
    @NonNull
    private final AuthComponent.CurrentUserStore authState;
    @NonNull
    private final LocaleService userSession;
    @NonNull
    private final CachingDownloader cache;
    @NonNull
    private final AssetLoader eventResources;

    public EventContentManager(
            @NonNull final Context context,
            @NonNull final EventContracts.EventSettingsStorage settingsSource,
            @NonNull final StoreProvider database,
            @NonNull final ApiServices api,
            @NonNull final AuthComponent.AuthService authService,
            @NonNull final AuthComponent.CurrentUserStore authState,
            @NonNull final LocaleService userSession,
            @NonNull final CachingDownloader cache,
            @NonNull final AssetLoader eventResources) {
        this.context = context;
        this.settingsSource = settingsSource;
        this.database = database;
        this.api = api;
        this.authService = authService;
        this.authState = authState;
        this.userSession = userSession;
        this.cache = cache;
        this.eventResources = eventResources;
    }

    @Override
    public io.reactivex.Completable activate(final long eventId) {
        return activateWithStrings(eventId, userSession
                .resolveLocale()
                .getCode());
    }

    @Override
    public synchronized io.reactivex.Completable activateWithStrings(final long eventId, @NonNull final String locale) {
        final EventKey key = new EventKey(eventId, locale);

        io.reactivex.Completable result = activeLoads.get(key);
        if (result == null) {
            // The Completable becomes a one-item Observable of the key because share exists on
            // Observable; share lets callers subscribed at the same time reuse one buildLoad run.
            // Operators after share run once per subscriber, so the update publication, finish log
            // and cache removal happen for each caller.
            result = buildLoad(key)
                    .doOnSubscribe(disposable -> logSubscribed(disposable))
                    .andThen(io.reactivex.Observable.just(key))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnError(EventContentManager::logUpdateError)
                    .share()
                    .flatMapCompletable(EventContentManager::emptyCompletable)
                    .doOnComplete(() -> publishUpdate(eventId))
                    .doOnComplete(EventContentManager::logFinished)
                    .doFinally(() -> removeLoader(key));

            // Cached before any subscription, so later calls for this key return the same chain
            // until doFinally removes it.
            activeLoads.put(key, result);
        }

        return result;
    }

    private static void logSubscribed(io.reactivex.disposables.Disposable disposable) {
        Logger2.log("Event", "Subscribed to event content");
    }

    @Override
    public io.reactivex.Observable<Long> observeCurrentId() {
        return changes;
    }

    @NonNull
    private io.reactivex.Completable buildLoad(@NonNull final EventKey key) {
        // Each step feeds the next: the content request supplies the path for settings, the
        // settings list the components, and the component results are what gets stored. Image
        // downloads are started only as a side step.
        return loadContentInfo(key)
                .flatMap(this::loadSettingsFor)
                .flatMap(this::loadResourcesFor)
                .doOnSuccess(this::subscribeResources)
                .flatMapCompletable(this::buildResources);
    }

    @NonNull
    private io.reactivex.Single<ContentRequest> loadContentInfo(@NonNull final EventKey key) {
        return ContentInfoLoader.create(api.getNotifications(), key);
    }

    @NonNull
    private io.reactivex.Single<EventSnapshot> loadSettingsFor(@NonNull final ContentRequest request) {
        return SettingsLoader.create(context, settingsSource, api.getNotifications(), database.getDataStore(), request);
    }

    @NonNull
    private io.reactivex.Single<EventResources> loadResourcesFor(@NonNull final EventSnapshot result) {
        return ResourcesLoader.create(api, database, authState, cache, eventResources, result);
    }

    @SuppressLint("CheckResult")
    private void subscribeResources(@NonNull final EventResources resources) {
        new ResourcesCompletable(cache, eventResources, resources)
                .subscribe(
                        Functions.EMPTY_ACTION,
                        EventContentManager::logLoadError);
    }

    private static void logLoadError(final Throwable e) {
        Logger2.error("EventLoader", "Unable to load event resource", e, new Object[0]);
    }

    @NonNull
    private io.reactivex.Completable buildResources(@NonNull final EventResources resources) {
        final List<io.reactivex.Completable> storeResults = new ArrayList<>();

        storeResults.add(VenuesSource.create(database.getDataStore(), resources));
        storeResults.addAll(LoaderFactory.create(database, resources));
        storeResults.add(AuthProfileSource.create(authService, database.getNotificationDao(), authState, resources));
        storeResults.add(ContentVersionSource.create(database.getDataStore(), resources));

        // Component stores run through database.saveAll first; event settings are saved only after
        // that completes, and a failure there skips the settings save.
        final io.reactivex.Completable storing = io.reactivex.Completable.concatArray(
                database.saveAll(storeResults),
                EventSettingsSource.create(settingsSource, resources));

        return storing;
    }

    private void publishUpdate(final long key) {
        changes.accept(key);
    }

    private static void logUpdateError(final Throwable e) {
        Logger2.log("Event", "Unable to update event content", e, new Object[0]);
    }

    private static void logFinished() {
        Logger2.log("Event", "Content update is finished");
    }

    @NonNull
    private static CompletableSource emptyCompletable(final EventKey id) {
        return io.reactivex.Completable.complete();
    }

    /**
     * Removing the entry lets the next activate call build a fresh load instead of reusing a
     * finished one.
     */
    private void removeLoader(@NonNull final EventKey key) {
        final io.reactivex.Completable result = activeLoads.remove(key);
    }
}
