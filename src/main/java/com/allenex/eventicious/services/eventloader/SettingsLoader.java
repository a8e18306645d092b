/*
 * Produces the settings snapshot for a content request, fetching fresh settings only when the
 * check on the stored content version passes. On the fresh path it downloads the settings, then
 * loads branding fonts, then stores event strings, each step finishing before the next starts.
 * Otherwise it reads the settings already saved for the event and locale. Either way, the settings
 * are wrapped with the request into an EventSnapshot.
 */
package com.allenex.eventicious.services.eventloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.api.EventApi2;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.EventStringsStore;

import io.reactivex.CompletableSource;

final class SettingsLoader extends io.reactivex.Single<EventSnapshot> {
    private final io.reactivex.Single<EventSnapshot> result;

    private SettingsLoader(@NonNull final Context context,
                           @NonNull final EventContracts.EventSettingsStorage settingsSource,
                           @NonNull final EventApi2 eventApi,
                           @NonNull final VenueDao dataStore,
                           @NonNull ContentRequest request) {
        // switchIfEmpty takes effect only when the filter rejects, because each fresh-path step
        // emits a value. Errors from fetching settings or branding are passed on and are not
        // replaced by stored settings.
        result = dataStore
                .findVenueDetails(request.key.eventId, request.locale)
                .toSingle(ContentVersion.EMPTY)
                .filter(v -> isVersionChanged(request, v))
                .flatMap(v -> fetchSettings(eventApi, request, v))
                .flatMap(settings -> prepareSettings(context, settings))
                .flatMap(settings -> loadResources(context, eventApi, request, settings))
                .switchIfEmpty(loadSettings(settingsSource, request.key.eventId, request.locale).toMaybe())
                .map(settings -> toSnapshot(request, settings))
                .toSingle();
    }

    private static boolean isVersionChanged(@NonNull final ContentRequest request,
                                            @Nullable final ContentVersion version) {
        // The stored version goes to isNewer first and the requested one second, the same order
        // ScheduleLoader and TagsLoader use.
        return EntityDates.isNewer(version, request.version);
    }

    @NonNull
    private static io.reactivex.MaybeSource<EventSettings> fetchSettings(
            @NonNull final EventApi2 eventApi,
            @NonNull final ContentRequest request,
            @Nullable final ContentVersion version) {
        return eventApi.getEventSettings(request.path)
                .toMaybe();
    }

    @NonNull
    private static io.reactivex.MaybeSource<EventSettings> prepareSettings(@NonNull final Context context,
                                                  @NonNull final EventSettings settings) {
        // Emits the same settings once branding loading completes; a branding error fails the
        // load.
        return FontResolver
                .loadBranding(context, settings)
                .toSingleDefault(settings)
                .toMaybe();
    }

    @NonNull
    private static io.reactivex.MaybeSource<EventSettings> loadResources(@NonNull final Context context,
                                                @NonNull final EventApi2 eventApi,
                                                @NonNull final ContentRequest request,
                                                @NonNull final EventSettings settings) {
        // Strings are stored before the settings are emitted, but fetchStrings never fails, so
        // missing strings do not stop the load.
        return fetchStrings(context, eventApi, request)
                .toSingleDefault(settings)
                .toMaybe();
    }

    private static EventSnapshot toSnapshot(@NonNull final ContentRequest request,
                                            @NonNull final EventSettings settings) {
        return new EventSnapshot(request, settings);
    }

    @Override
    protected void subscribeActual(final io.reactivex.SingleObserver<? super EventSnapshot> observer) {
        result.subscribe(observer);
    }

    @NonNull
    private static io.reactivex.Completable fetchStrings(@NonNull final Context context,
                                                 @NonNull final EventApi2 eventApi,
                                                 @NonNull final ContentRequest request) {
        // onErrorComplete covers both the download and the save, so a failure in either just skips
        // the strings.
        return eventApi.getEventStrings(request.path)
                .flatMapCompletable(strings -> storeStrings(context, request, strings))
                .onErrorComplete();
    }

    @NonNull
    private static CompletableSource storeStrings(@NonNull final Context context,
                                    @NonNull final ContentRequest request,
                                    @NonNull final EventStrings strings) {
        // Strings are saved under the app's private files directory, keyed by event id and request
        // locale.
        final EventStringsStore store = new EventStringsStore(context.getFilesDir());
        return store.saveStrings(request.key.eventId, request.locale, strings);
    }

    @NonNull
    private static io.reactivex.Single<EventSettings> loadSettings(
            @NonNull final EventContracts.EventSettingsStorage settingsSource,
            final long eventId,
            @NonNull final String locale) {
        // Fallback used when no fresh fetch is needed; an error from this Single reaches the
        // subscriber unchanged.
        return settingsSource.loadSettings(eventId, locale);
    }

    static SettingsLoader create(
            @NonNull final Context context,
            @NonNull final EventContracts.EventSettingsStorage settingsSource,
            @NonNull final EventApi2 eventApi,
            @NonNull final VenueDao dataStore,
            @NonNull final ContentRequest request) {
        return new SettingsLoader(context, settingsSource, eventApi, dataStore, request);
    }
}
