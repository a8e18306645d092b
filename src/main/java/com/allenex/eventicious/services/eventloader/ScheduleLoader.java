/*
 * Loads an event's schedule when the check on the content version passes, and downloads every
 * advertisement image and thumbnail before emitting it. The version stored for the event and
 * locale is read through the venue DAO and compared with the requested version. When the check
 * fails, nothing is fetched and a result with a null schedule is emitted. equals and hashCode
 * cover event id, locale, path and version, so ResourcesLoader can collapse equal loaders in its
 * set.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.api.EventApi2;
import com.allenex.eventicious.api.model.schedule.Advertisement;
import com.allenex.eventicious.api.model.schedule.Schedule;
import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.image.CachingDownloader;

import io.reactivex.CompletableSource;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

final class ScheduleLoader extends ComponentLoader<ScheduleLoader.ScheduleResult> {
    /**
     * These fields serve only equals and hashCode; the chain below captures the constructor
     * arguments directly.
     */
    private final long eventId;
    @NonNull
    private final String path;
    @NonNull
    private final String locale;
    @NonNull
    private final ContentVersion version;

    private final io.reactivex.Single<ScheduleResult> result;

    private ScheduleLoader(@NonNull final EventApi2 eventApi,
                           @NonNull final VenueDao venueDao,
                           @NonNull final CachingDownloader downloader,
                           @NonNull final AssetLoader assetLoader,
                           final long eventId,
                           @NonNull final String path,
                           @NonNull final String locale,
                           @NonNull final ContentVersion version) {
        this.eventId = eventId;
        this.path = path;
        this.locale = locale;
        this.version = version;

        // With nothing stored, ContentVersion.EMPTY is compared instead, so the filter always
        // runs. If the filter rejects or the fetch yields nothing, toSingle emits
        // ScheduleResult(null); results are delivered on the io scheduler.
        result = venueDao.findVenueDetails(eventId, locale)
                .defaultIfEmpty(ContentVersion.EMPTY)
                .filter(v -> isSameVersion(version, v))
                .flatMap(v -> fetchSchedule(eventApi, path, downloader, assetLoader, v))
                .map(ScheduleResult::new)
                .toSingle(new ScheduleResult(null))
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Receives the requested version first and the stored one second, then passes them to
     * EntityDates.isNewer with the stored one first, the same order SettingsLoader uses.
     */
    private static boolean isSameVersion(@NonNull final ContentVersion savedVersion,
                                         @NonNull final ContentVersion requestedVersion) {
        return EntityDates.isNewer(requestedVersion, savedVersion);
    }

    @NonNull
    private static io.reactivex.MaybeSource<Schedule> fetchSchedule(
            @NonNull final EventApi2 eventApi,
            @NonNull final String path,
            @NonNull final CachingDownloader downloader,
            @NonNull final AssetLoader assetLoader,
            @NonNull final ContentVersion version) {
        // The schedule is emitted only after its advertisement downloads finish; a download error
        // makes this Maybe fail.
        return eventApi.getSchedule(path)
                .flatMapMaybe(s -> loadScheduleResources(downloader, assetLoader, s));
    }

    @NonNull
    private static io.reactivex.MaybeSource<Schedule> loadScheduleResources(@NonNull final CachingDownloader downloader,
                                                        @NonNull final AssetLoader assetLoader,
                                                        @NonNull final Schedule schedule) {
        return loadAdvertisements(downloader, assetLoader, schedule)
                .andThen(io.reactivex.Maybe.just(schedule));
    }

    @Override
    protected void subscribeActual(final io.reactivex.SingleObserver<? super ScheduleResult> observer) {
        result.subscribe(observer);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ScheduleLoader that = (ScheduleLoader) o;
        return eventId == that.eventId &&
                Objects.equals(locale, that.locale) &&
                Objects.equals(path, that.path) &&
                Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(locale, path, version, eventId);
    }

    private static io.reactivex.Completable loadAdvertisements(
            @NonNull final CachingDownloader downloader,
            @NonNull final AssetLoader assetLoader,
            @NonNull final Schedule schedule) {
        // With delayErrors set to true, every advertisement is attempted and an error surfaces
        // only after the rest finish; an empty list completes at once.
        return io.reactivex.Observable
                .fromIterable(schedule.getAdvertisements())
                .flatMapCompletable(advertisement -> loadAdvertisement(downloader, assetLoader, advertisement), true);
    }

    @NonNull
    private static CompletableSource loadAdvertisement(
            @NonNull final CachingDownloader downloader,
            @NonNull final AssetLoader assetLoader,
            @NonNull final Advertisement advertisement) {
        // Image and thumbnail are each optional. With neither, the empty merge completes
        // immediately; with both, the two download concurrently.
        final List<CompletableSource> results = new LinkedList<>();

        if (advertisement.getImage() != null) {
            results.add(ImageDownloadSource.create(advertisement.getImage(), downloader, assetLoader));
        }

        if (advertisement.getThumbnail() != null) {
            results.add(ImageDownloadSource.create(advertisement.getThumbnail(), downloader, assetLoader));
        }

        return io.reactivex.Completable.merge(results);
    }


    @NonNull
    static ScheduleLoader create(@NonNull final EventApi2 eventApi,
                                 @NonNull final VenueDao venueDao,
                                 @NonNull final CachingDownloader downloader,
                                 @NonNull final AssetLoader assetLoader,
                                 final long eventId,
                                 @NonNull final String path,
                                 @NonNull final String locale,
                                 @NonNull final ContentVersion version) {
        return new ScheduleLoader(eventApi, venueDao, downloader, assetLoader, eventId, path, locale, version);
    }

    /**
     * schedule is null when the version check skipped the fetch.
     */
    static class ScheduleResult implements SourceResult {
        @Nullable
        final Schedule schedule;

        ScheduleResult(@Nullable final Schedule schedule) {
            this.schedule = schedule;
        }
    }
}
