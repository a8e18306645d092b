/*
 * Starts image downloads for a set of component results: each attendees result becomes a
 * SpeakersCompletable, and the other results add nothing.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.image.CachingDownloader;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

final class ResourcesCompletable extends io.reactivex.Completable {
    private final CompletableSource completable;

    ResourcesCompletable(@NonNull final CachingDownloader downloader,
                         @NonNull final AssetLoader assetLoader,
                         @NonNull final EventResources result) {
        // All per-item Completables are collected first and then merged, so they run concurrently.
        // The whole completes when all of them do, or at the first error; an empty component list
        // completes at once.
        this.completable = io.reactivex.Observable.fromIterable(result.components)
                .map(item -> loadItem(downloader, assetLoader, item))
                .toList()
                .flatMapCompletable(io.reactivex.Completable::merge);
    }

    private static io.reactivex.Completable loadItem(@NonNull final CachingDownloader downloader,
                                             @NonNull final AssetLoader assetLoader,
                                             @NonNull final SourceResult item) {
        // Every other result type maps to Completable.complete() and adds no downloads.
        if (item instanceof AttendeesSource.AttendeesResult) {
            return new SpeakersCompletable(downloader, assetLoader, (AttendeesSource.AttendeesResult) item);
        } else {
            return io.reactivex.Completable.complete();
        }
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        completable.subscribe(observer);
    }
}
