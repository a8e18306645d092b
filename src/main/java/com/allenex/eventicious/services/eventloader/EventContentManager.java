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

import io.reactivex.e_2;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the current state of the event by its ID and loads the fresh event data if necessary.
 */
public final class EventContentManager implements EventContracts.CurrentEventStore {
    private final com.jakewharton.rxrelay2.c<Long> changes = PublishRelay.a();
    /**
     * One shared load per event id and locale, so repeated activations reuse a running load
     * instead of starting a second one.
     */
    private final Map<EventKey, io.reactivex.a_2> activeLoads = new ConcurrentHashMap<>();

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

    /**
     * The locale is the code of the one resolved from the user session.
     */
    @Override
    public io.reactivex.a_2 activate(final long eventId) {
        return activateWithStrings(eventId, userSession
                .resolveLocale()
                .getCode());
    }

    @Override
    public io.reactivex.a_2 activateWithStrings(final long eventId, @NonNull final String locale) {
        final EventKey key = new EventKey(eventId, locale);

        // The lookup and the put below are two separate steps on the map.
        io.reactivex.a_2 result = activeLoads.get(key);
        if (result == null) {
            result = buildLoad(key)
                    .b(disposable -> logSubscribed(disposable))
                    .a(io.reactivex.l.b(key))
                    .b(io.reactivex.f.a_2.b())
                    .a(io.reactivex.a.b.a_2.a())
                    .a(EventContentManager::logUpdateError)
                    .n()
                    .d(EventContentManager::emptyCompletable)
                    .b(() -> publishUpdate(eventId))
                    .b(EventContentManager::logFinished)
                    .b(database::close)
                    .c(() -> removeLoader(key));

            // The entry stays until removeLoader runs for this key; after that, the next call
            // builds a fresh load.
            activeLoads.put(key, result);
        }

        return result;
    }

    private static void logSubscribed(io.reactivex.disposables.b_2 disposable) {
        Logger2.log("Event", "Subscribed to event content");
    }

    @Override
    public io.reactivex.l<Long> observeCurrentId() {
        return changes;
    }

    /**
     * Fixed order: content info, then settings, then component loaders. Image preloading is
     * started as a side task, and the stored data is saved last.
     */
    @NonNull
    private io.reactivex.a_2 buildLoad(@NonNull final EventKey key) {
        return loadContentInfo(key)
                .a(this::loadSettingsFor)
                .a(this::loadResourcesFor)
                .c(this::subscribeResources)
                .d(this::buildResources);
    }

    @NonNull
    private io.reactivex.s<ContentRequest> loadContentInfo(@NonNull final EventKey key) {
        return ContentInfoLoader.create(api.getNotifications(), key);
    }

    @NonNull
    private io.reactivex.s<EventSnapshot> loadSettingsFor(@NonNull final ContentRequest request) {
        return SettingsLoader.create(context, settingsSource, api.getNotifications(), database.getDataStore(), request);
    }

    @NonNull
    private io.reactivex.s<EventResources> loadResourcesFor(@NonNull final EventSnapshot result) {
        return ResourcesLoader.create(api, database, authState, cache, eventResources, result);
    }

    /**
     * The preload is fire-and-forget: its subscription is dropped and failures are only logged, so
     * they never fail the load itself.
     */
    @SuppressLint("CheckResult")
    private void subscribeResources(@NonNull final EventResources resources) {
        new ResourcesCompletable(cache, eventResources, resources)
                .a(
                        Functions.c,
                        EventContentManager::logLoadError);
    }

    private static void logLoadError(final Throwable e) {
        Logger2.error("EventLoader", "Unable to load event resource", e, new Object[0]);
    }

    /**
     * Collects one save task per saver. Component savers can add several tasks, and the settings
     * save is kept apart from database.saveAll.
     */
    @NonNull
    private io.reactivex.a_2 buildResources(@NonNull final EventResources resources) {
        final List<io.reactivex.a_2> storeResults = new ArrayList<>();

        storeResults.add(EventDataSaver.save(database.getDataStore(), resources));
        storeResults.addAll(ComponentDataSaver.save(database, resources));
        storeResults.add(ProfileSaver.save(authService, database.getProfileStore(), authState, resources));
        storeResults.add(VersionSaver.save(database.getDataStore(), resources));

        final io.reactivex.a_2 storing = io.reactivex.a_2.a(
                database.saveAll(storeResults),
                SettingsSaver.save(settingsSource, resources));

        return storing;
    }

    /**
     * Emits the event id to everyone observing observeCurrentId.
     */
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
    private static e_2 emptyCompletable(final EventKey id) {
        return io.reactivex.a_2.a();
    }

    /**
     * Frees the key so the next activation starts a new load.
     */
    private void removeLoader(@NonNull final EventKey key) {
        final io.reactivex.a_2 result = activeLoads.remove(key);
    }
}
