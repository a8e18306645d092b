/*
 * Runs every data loader the event's configured components need, in parallel, and gathers their
 * results into an EventResources. Loaders are built per component through
 * ComponentLoader.createLoaders, deduplicated in a HashSet and then zipped, so the whole Single
 * fails if any one loader fails.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.image.CachingDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ResourcesLoader extends io.reactivex.Single<EventResources> {
    private final io.reactivex.Single<EventResources> result;

    private ResourcesLoader(@NonNull final ApiServices api,
                            @NonNull final StoreProvider database,
                            @NonNull final AuthComponent.CurrentUserStore user,
                            @NonNull final CachingDownloader cache,
                            @NonNull final AssetLoader eventResources,
                            @NonNull final EventSnapshot snapshot) {
        // A set, so a loader requested by several components is subscribed once when the loaders
        // compare equal.
        final Set<ComponentLoader<? extends SourceResult>> loaders = new HashSet<>();
        for (final EventComponent component : snapshot.settings.getComponents()) {
            loaders.addAll(ComponentLoader.createLoaders(api, database, user, cache, eventResources, snapshot.content, component));
        }

        // Single.zip over an empty iterable signals NoSuchElementException, so with no loaders the
        // empty result is built directly.
        if (loaders.isEmpty()) {
            result = io.reactivex.Single.just(new EventResources(snapshot, Collections.emptyList()));
        } else {
            // Result order follows the HashSet's iteration order, not the order of the components.
            result = io.reactivex.Single.zip(
                    loaders,
                    objects -> combine(snapshot, objects));
        }
    }

    private static EventResources combine(@NonNull final EventSnapshot snapshot, @NonNull final Object[] objects) {
        final List<SourceResult> resources = new ArrayList<>(objects.length);
        for (final Object object : objects) {
            // zip delivers results as an Object[]; anything that is not a SourceResult is dropped.
            if (object instanceof SourceResult) {
                resources.add((SourceResult) object);
            }
        }
        return new EventResources(snapshot, resources);
    }

    @Override
    protected void subscribeActual(final io.reactivex.SingleObserver<? super EventResources> observer) {
        result.subscribe(observer);
    }

    static ResourcesLoader create(
            @NonNull final ApiServices api,
            @NonNull final StoreProvider database,
            @NonNull final AuthComponent.CurrentUserStore user,
            @NonNull final CachingDownloader cache,
            @NonNull final AssetLoader eventResources,
            @NonNull final EventSnapshot result) {
        return new ResourcesLoader(api, database, user, cache, eventResources, result);
    }
}
