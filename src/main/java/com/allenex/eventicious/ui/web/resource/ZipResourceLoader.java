/*
 * Loads a zip web resource: it waits for a valid current event, downloads that event's archive for
 * the key with progress, unpacks it if needed and emits a file Uri to its index.html. Progress
 * values always come first and the UriValue last, because the index step is concatenated after the
 * download stream completes. ContentCache supplies the download, the cached entry, its unpacked
 * folder and the cleanup of stale files.
 */
package com.allenex.eventicious.ui.web.resource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.TranslationsApi;
import com.allenex.eventicious.services.files.ZipArchiver;
import com.allenex.eventicious.services.event.ContentCache;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Load zip resources. Downloaded and cached locally.
 */

final class ZipResourceLoader implements ResourceLoader {

    private final Context context;
    private final EventContracts.EventController progressProvider;
    private final TranslationsApi apiClient;
    private final WebResource resource;

    ZipResourceLoader(final Context context, final WebResource resource) {
        final App.AppComponent services = App.getApp(context).getAppComponent();

        this.context = context;
        this.resource = resource;
        this.progressProvider = services.getEventsStorage().getController();
        this.apiClient = services.getApiClient().getTranslationsApi();
    }

    @Override
    public Observable<ResourceResult> load() {
        // An empty key fails at once, before the event controller is observed or anything is
        // downloaded.
        if (TextUtils.isEmpty(resource.getKey())) {
            return Observable.error(new IllegalArgumentException("Resource URL is empty"));
        }

        // Event ids of -1 are filtered out, so the download starts only with a valid event.
        return progressProvider.observe()
                                .map(EventContracts.EventState::getId)
                                .filter(ZipResourceLoader::isValidId)
                                .toSingle()
                                .flatMapObservable((this::downloadArchive));
    }

    private static boolean isValidId(final Long eventId) {
        return eventId != -1L;
    }

    private ObservableSource downloadArchive(final Long eventId) {
        // distinctUntilChanged skips repeated progress values, so each distinct value is sent
        // once. The fromCallable defers building the entry until the download stream has
        // completed, because concatWith subscribes to it only then.
        return ContentCache.downloadWithProgress(
                context,
                apiClient,
                eventId,
                resource.getKey())
                            .distinctUntilChanged()
                            .map(ProgressValueImpl::of)
                            .concatWith(Single
                                .fromCallable(() -> buildFileSource(eventId))
                                .flatMapObservable(this::resolveIndexFile));
    }

    private ContentCache.ContentEntry buildFileSource(final Long eventId) {
        return ContentCache.createEntry(context, eventId, resource.getKey());
    }

    private ObservableSource resolveIndexFile(final ContentCache.ContentEntry entry) throws IOException {
        // The Uri is computed before any extraction, so both branches emit the same address to
        // index.html.
        final File targetDir = entry.getUnpackedDir(context);
        final File indexFile = new File(targetDir, "index.html");
        final Uri uri = Uri.fromFile(indexFile);

        // Extraction is skipped when index.html already exists; markUsed still runs in both paths
        // before the Uri is emitted.
        if (targetDir.exists() && indexFile.exists()) {
            markUsed(entry);
            return Observable.just(UriValueImpl.of(uri));
        }

        // The cached archive stream is opened here, before the extraction Completable is
        // subscribed. The Uri comes only after extraction and markUsed succeed.
        final InputStream archiveStream = ContentCache.openCachedStream(context, entry);

        return ZipArchiver.extract(archiveStream, targetDir)
                           .andThen(Completable.fromAction(() -> markUsed(entry)))
                           .andThen(Observable.just(UriValueImpl.of(uri)));
    }

    /**
     * Passes this entry to ContentCache.clearStaleFiles, and is called only once index.html is
     * present.
     */
    private void markUsed(final ContentCache.ContentEntry entry) {
        ContentCache.clearStaleFiles(context, entry);
    }

}
