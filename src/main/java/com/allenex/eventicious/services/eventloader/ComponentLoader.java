/*
 * Picks the data loaders one event component needs and builds them from the shared API services,
 * stores and content request. Each loader is an RxJava Single that yields a SourceResult when
 * subscribed, and createLoaders only builds them without starting any work. ResourcesLoader calls
 * createLoaders once per configured component and merges the lists into a HashSet, so a loader
 * built for several components counts once only when equals matches. ScheduleLoader and TagsLoader
 * define that equals. A schedule component pulls in the most loaders: attendees, schedule, indoor
 * map infos and tags.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.api.model.event.AttendeesComponent;
import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.api.model.event.ScheduleComponent;
import com.allenex.eventicious.api.model.event.SpeakersComponent;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.image.CachingDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base type for the per-component loaders; the subclasses shown here build their Single chain in
 * the constructor and subscribe each observer to it.
 */
abstract class ComponentLoader<T extends SourceResult> extends io.reactivex.Single<T> {
    /**
     * Returns a new list for one component, in a fixed order; a component that none of the checks
     * match yields an empty list. Example: a ScheduleComponent gets the attendees, schedule,
     * indoor map infos and tags loaders, in that order.
     */
    static List<ComponentLoader<? extends SourceResult>> createLoaders(
            @NonNull final ApiServices api,
            @NonNull final StoreProvider database,
            @NonNull final AuthComponent.CurrentUserStore user,
            @NonNull final CachingDownloader cache,
            @NonNull final AssetLoader eventResources,
            @NonNull final ContentRequest content,
            @NonNull final EventComponent component) {
        final List<ComponentLoader<? extends SourceResult>> results = new ArrayList<>();

        // Attendee data backs attendee, speaker and schedule components alike, so any of the three
        // adds the same attendees loader.
        if (component instanceof AttendeesComponent || component instanceof SpeakersComponent || component instanceof ScheduleComponent) {
            results.add(AttendeesSource.create(api.getAttendees(), database.getAttendeeStore(), content.key.eventId, content.locale));
        }

        final boolean isSchedule = component instanceof ScheduleComponent;
        if (isSchedule) {
            results.add(ScheduleLoader.create(
                    api.getNotifications(), database.getDataStore(), cache, eventResources, content.key.eventId, content.path, content.locale, content.version));
        }

        if (component instanceof ProfileComponent) {
            results.add(ProfileSource.create(api.getProfile(), user, content.key.eventId));
        }

        // Indoor map infos are needed by both a schedule component and a map component.
        if (isSchedule || component instanceof MapComponent) {
            results.add(IndoorMapInfosSource.create(api.getMaps(), database.getMapStore(), content.key.eventId, content.path, content.locale, content.version));
        }

        if (isSchedule) {
            results.add(TagsLoader.create(api.getTags(), database.tagDao(), content.key.eventId, content.path, content.locale, content.version));
        }

        if (component instanceof MapComponent) {
            final MapComponent mapComponent = (MapComponent) component;
            final MapComponent.Settings mapSettings = mapComponent.getSettings();
            // With null settings, a map component gets only the indoor map infos loader added
            // above.
            if (mapSettings != null) {
                // Indoor maps load only when that sub-setting exists and is enabled; the global
                // map below follows the same rule on its own.
                if (mapSettings.getIndoorMap() != null && mapSettings.getIndoorMap().isEnabled()) {
                    results.add(IndoorMapsSource
                            .create(api.getMaps(), database.getMapStore(), content.key.eventId, content.path, content.locale, content.version));
                }

                if (mapSettings.getGlobalMap() != null && mapSettings.getGlobalMap().isEnabled()) {
                    results.add(MapSource
                            .create(api.getMaps(), ((MapComponent) component).getSettings(), database.getMapStore(), content.key.eventId, content.path, content.locale, content.version));
                }
            }
        }

        return results;
    }
}
