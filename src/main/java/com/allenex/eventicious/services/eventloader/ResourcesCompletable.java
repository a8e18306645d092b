package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.image.CachingDownloader;

import io.reactivex.c_2;
import io.reactivex.e_2;

/**
 * Preloads images for the loaded component results. Only attendee results currently lead to any
 * downloads.
 */
final class ResourcesCompletable extends io.reactivex.a_2 {
    private final e_2 completable;

    ResourcesCompletable(@NonNull final CachingDownloader downloader,
                         @NonNull final AssetLoader assetLoader,
                         @NonNull final EventResources result) {
        this.completable = io.reactivex.l.a(result.components)
                .h(item -> loadItem(downloader, assetLoader, item))
                .p()
                .d(io.reactivex.a_2::c);
    }

    private static io.reactivex.a_2 loadItem(@NonNull final CachingDownloader downloader,
                                             @NonNull final AssetLoader assetLoader,
                                             @NonNull final SourceResult item) {
        // Every other result type maps to io.reactivex.a_2.a() and adds no downloads.
        if (item instanceof AttendeesSource.AttendeesResult) {
            return new SpeakersCompletable(downloader, assetLoader, (AttendeesSource.AttendeesResult) item);
        } else {
            return io.reactivex.a_2.a();
        }
    }

    @Override
    protected void a(final c_2 observer) {
        completable.b(observer);
    }
}
