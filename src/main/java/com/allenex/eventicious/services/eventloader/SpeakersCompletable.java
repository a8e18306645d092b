/*
 * Downloads, concurrently, the thumbnails of attendees whose role is speaker, for one attendees
 * result.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.model.Attendee;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.image.CachingDownloader;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

import java.util.LinkedList;
import java.util.List;

final class SpeakersCompletable extends io.reactivex.Completable {
    @NonNull
    private final CompletableSource completable;

    SpeakersCompletable(@NonNull final CachingDownloader downloader,
                        @NonNull final AssetLoader assetLoader,
                        @NonNull final AttendeesSource.AttendeesResult result) {
        // Wrapping the result in Single.just defers the scan of the attendee list until
        // subscription.
        this.completable = io.reactivex.Single.just(result)
                .flatMapCompletable(r -> loadSpeakers(downloader, assetLoader, r));
    }

    @NonNull
    private static CompletableSource loadSpeakers(@NonNull final CachingDownloader downloader,
                                    @NonNull final AssetLoader assetLoader,
                                    @NonNull final AttendeesSource.AttendeesResult result) {
        // A null list means no attendee data, so there is nothing to download.
        if (result.attendees == null) {
            return io.reactivex.Completable.complete();
        }

        final List<CompletableSource> results = new LinkedList<>();
        for (final Attendee attendee : result.attendees) {
            final String role = attendee.getRole();
            if (role == null) {
                continue;
            }
            // The role is upper-cased before the comparison, so role values that differ only in
            // case still match; speakers without a thumbnail are skipped.
            if (com.allenex.eventicious.db.entities.Attendee.Role.SPEAKER.toString().equals(role.toUpperCase())) {
                if (attendee.getThumbnail() != null) {
                    results.add(ImageDownloadSource.create(attendee.getThumbnail(), downloader, assetLoader));
                }
            }
        }

        // An empty list completes at once; otherwise the downloads run concurrently and the first
        // error fails the whole.
        return io.reactivex.Completable.merge(results);
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        completable.subscribe(observer);
    }
}
