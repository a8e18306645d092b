package com.allenex.eventicious.services.eventloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.api.EventApi2;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.VenueDao;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.EventStringsStore;

import io.reactivex.e_2;

/**
 * Produces the event settings for a content request, storing the event strings and resolving fonts
 * along the way.
 */
final class SettingsLoader extends io.reactivex.s<EventSnapshot> {
    private final io.reactivex.s<EventSnapshot> result;

    private SettingsLoader(@NonNull final Context context,
                           @NonNull final EventContracts.EventSettingsStorage settingsSource,
                           @NonNull final EventApi2 eventApi,
                           @NonNull final VenueDao dataStore,
                           @NonNull ContentRequest request) {
        // ContentVersion.EMPTY stands in when no venue details are saved. Fonts are resolved and
        // strings stored before the final settings are read back from settingsSource.
        result = dataStore
                .findVenueDetails(request.key.eventId, request.locale)
                .c(ContentVersion.EMPTY)
                .a(v -> isVersionChanged(request, v))
                .a(v -> fetchSettings(eventApi, request, v))
                .a(settings -> prepareSettings(context, settings))
                .a(settings -> loadResources(context, eventApi, request, settings))
                .a(loadSettings(settingsSource, request.key.eventId, request.locale).e())
                .e(settings -> toSnapshot(request, settings))
                .f();
    }

    /**
     * Passes the stored version first and the requested version second, the opposite order from
     * ScheduleLoader and TagsLoader.
     */
    private static boolean isVersionChanged(@NonNull final ContentRequest request,
                                            @Nullable final ContentVersion version) {
        return EntityDates.isNewer(version, request.version);
    }

    @NonNull
    private static io.reactivex.k fetchSettings(
            @NonNull final EventApi2 eventApi,
            @NonNull final ContentRequest request,
            @Nullable final ContentVersion version) {
        return eventApi.getEventSettings(request.path)
                .e();
    }

    /**
     * Resolves fonts for these settings; the settings object is what this step yields.
     */
    @NonNull
    private static io.reactivex.k prepareSettings(@NonNull final Context context,
                                                  @NonNull final EventSettings settings) {
        return FontResolver
                .resolve(context, settings)
                .a(settings)
                .e();
    }

    @NonNull
    private static io.reactivex.k loadResources(@NonNull final Context context,
                                                @NonNull final EventApi2 eventApi,
                                                @NonNull final ContentRequest request,
                                                @NonNull final EventSettings settings) {
        return fetchStrings(context, eventApi, request)
                .a(settings)
                .e();
    }

    private static EventSnapshot toSnapshot(@NonNull final ContentRequest request,
                                            @NonNull final EventSettings settings) {
        return new EventSnapshot(request, settings);
    }

    @Override
    protected void a(final io.reactivex.u<? super EventSnapshot> observer) {
        result.b(observer);
    }

    /**
     * Fetches the event strings by content path and writes them to local storage.
     */
    @NonNull
    private static io.reactivex.a_2 fetchStrings(@NonNull final Context context,
                                                 @NonNull final EventApi2 eventApi,
                                                 @NonNull final ContentRequest request) {
        return eventApi.getEventStrings(request.path)
                .d(strings -> storeStrings(context, request, strings))
                .c();
    }

    /**
     * Strings are filed under the event id and the content locale, in the app's files directory.
     */
    @NonNull
    private static e_2 storeStrings(@NonNull final Context context,
                                    @NonNull final ContentRequest request,
                                    @NonNull final EventStrings strings) {
        final EventStringsStore store = new EventStringsStore(context.getFilesDir());
        return store.saveStrings(request.key.eventId, request.locale, strings);
    }

    @NonNull
    private static io.reactivex.s<EventSettings> loadSettings(
            @NonNull final EventContracts.EventSettingsStorage settingsSource,
            final long eventId,
            @NonNull final String locale) {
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
