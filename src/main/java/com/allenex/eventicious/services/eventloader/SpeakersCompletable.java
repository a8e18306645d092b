package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.model.Attendee;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.image.CachingDownloader;

import io.reactivex.c_2;
import io.reactivex.e_2;

import java.util.LinkedList;
import java.util.List;

/**
 * Preloads the thumbnails of speakers found in an attendees result.
 */
final class SpeakersCompletable extends io.reactivex.a_2 {
    @NonNull
    private final e_2 completable;

    SpeakersCompletable(@NonNull final CachingDownloader downloader,
                        @NonNull final AssetLoader assetLoader,
                        @NonNull final AttendeesSource.AttendeesResult result) {
        this.completable = io.reactivex.s.a(result)
                .d(r -> loadSpeakers(downloader, assetLoader, r));
    }

    @NonNull
    private static e_2 loadSpeakers(@NonNull final CachingDownloader downloader,
                                    @NonNull final AssetLoader assetLoader,
                                    @NonNull final AttendeesSource.AttendeesResult result) {
        // A result without attendees has nothing to preload.
        if (result.attendees == null) {
            return io.reactivex.a_2.a();
        }

        final List<e_2> results = new LinkedList<>();
        for (final Attendee attendee : result.attendees) {
            final String role = attendee.getRole();
            // Attendees without a role cannot be speakers and are skipped.
            if (role == null) {
                continue;
            }
            // The role is upper-cased before comparison, so "speaker" and "Speaker" both match
            // SPEAKER.
            if (com.allenex.eventicious.db.entities.Attendee.Role.SPEAKER.toString().equals(role.toUpperCase())) {
                // Speakers without a thumbnail are skipped.
                if (attendee.getThumbnail() != null) {
                    results.add(ImagePreloader.preload(attendee.getThumbnail(), downloader, assetLoader));
                }
            }
        }

        return io.reactivex.a_2.c(results);
    }

    @Override
    protected void a(final c_2 observer) {
        completable.b(observer);
    }
}
