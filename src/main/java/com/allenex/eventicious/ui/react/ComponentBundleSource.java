/*
 * Builds the ComponentSpec for one React component after a current event has been chosen. For ZIP
 * components the archive is downloaded through ContentCache and unpacked once into the entry's
 * unpacked directory, and the spec points at its index.bundle file. For LINK components the path
 * goes into the spec as it is. In both cases the params map becomes the spec's Bundle.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.allenex.eventicious.api.TranslationsApi;
import com.allenex.eventicious.api.model.event.ReactNativeComponent;
import com.allenex.eventicious.services.event.ContentCache;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.services.files.ZipArchiver;
import com.allenex.eventicious.ui.react.ReactContract.ComponentSource;
import com.allenex.eventicious.util.Bundles;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;

final class ComponentBundleSource implements ComponentSource {

    private final String componentId;

    private final Map<String, Object> params;

    private final String path;

    private final ReactNativeComponent.Type type;

    private final String title;

    private final Context context;

    private final TranslationsApi api;

    private final EventController eventSource;

    ComponentBundleSource(
            Context context,
            EventController eventSource,
            TranslationsApi api,
            String componentId,
            ReactNativeComponent.Type type,
            String path,
            String title,
            Map<String, Object> params) {
        this.context = context;
        this.eventSource = eventSource;
        this.api = api;
        this.componentId = componentId;
        this.type = type;
        this.path = path;
        this.title = title;
        this.params = params;
    }

    /**
     * Always true here, so the presenter starts a load rather than asking for the overlay
     * permission.
     */
    @Override
    public boolean isLoadable() {
        return true;
    }

    @Override
    public Single<ComponentSpec> loadBundle() {
        // Takes the current event id and drops -1, which means no event; if nothing is left,
        // toSingle ends in an error and the presenter shows its error state.
        return eventSource.observe()
                .map(EventState::getId)
                .filter(id -> id != -1L)
                .toSingle()
                .flatMap(eventId -> resolveComponent(eventId));
    }

    private SingleSource resolveComponent(Long eventId) {
        switch (type) {
            case ZIP:
                // last(1f) waits for the download to finish and keeps the final progress value, or
                // 1 if none was emitted; only then does unpacking start.
                return ContentCache.downloadWithProgress(context, api, eventId, path)
                        .distinctUntilChanged()
                        .last(1f)
                        .flatMap(progress -> downloadBundle(eventId, progress));
            case LINK:
                return Single.just(new ComponentSpec(type, path, title, Bundles.fromMap(params)));
        }
        return Single.error(new IllegalArgumentException("Unsupported ReactNativeComponent type: " + type));
    }

    /**
     * flatMap's function may throw, so an IOException from creating the entry or opening the
     * cached stream arrives as an error signal.
     */
    private SingleSource downloadBundle(Long eventId, Float progress) throws IOException {
        final ContentCache.ContentEntry entry = ContentCache.createEntry(context, eventId, path);
        final File unpackedDir = entry.getUnpackedDir(context);
        final File flowDir = new File(unpackedDir, "index.bundle");
        final String bundlePath = flowDir.getAbsolutePath();

        // Unpacking is skipped only when both the directory and index.bundle exist; a directory
        // without the bundle file is unpacked again.
        if (unpackedDir.exists() && flowDir.exists()) {
            ContentCache.clearStaleFiles(context, entry);
            return Single.just(new ComponentSpec(type, bundlePath, title, Bundles.fromMap(params)));
        } else {
            return ZipArchiver
                    .unzip(ContentCache.openCachedStream(this.context, entry), unpackedDir)
                    .andThen(io.reactivex.Completable.fromAction(() -> releaseBundle(entry)))
                    .toSingleDefault(new ComponentSpec(type, bundlePath, title, Bundles.fromMap(params)));
        }
    }

    private void releaseBundle(ContentCache.ContentEntry entry) {
        ContentCache.clearStaleFiles(context, entry);
    }
}
