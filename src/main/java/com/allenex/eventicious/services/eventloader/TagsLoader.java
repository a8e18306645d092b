/*
 * Loads the event's tag list when the content version check passes, reading the stored version
 * through the speaker DAO. It has the same shape as ScheduleLoader but downloads no images. Its
 * equals and hashCode cover the same four fields, so ResourcesLoader's set can merge equal
 * loaders.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allenex.eventicious.api.TagService;
import com.allenex.eventicious.api.model.tags.Tag;
import com.allenex.eventicious.db.EventDao.SpeakerDao;
import com.allenex.eventicious.db.entities.ContentVersion;

import java.util.List;
import java.util.Objects;

final class TagsLoader extends ComponentLoader<TagsLoader.TagsResult> {
    /**
     * These fields serve only equals and hashCode.
     */
    private final long eventId;
    @NonNull
    private final String path;
    @NonNull
    private final String locale;
    @NonNull
    private final ContentVersion version;

    private final io.reactivex.Single<TagsResult> result;

    private TagsLoader(@NonNull final TagService tagService,
                       @NonNull final SpeakerDao speakerDao,
                       final long eventId,
                       @NonNull final String path,
                       @NonNull final String locale,
                       @NonNull final ContentVersion version) {
        this.eventId = eventId;
        this.path = path;
        this.locale = locale;
        this.version = version;

        // A missing stored version becomes ContentVersion.EMPTY. A rejected check or an empty
        // fetch gives TagsResult(null), and results are delivered on the io scheduler.
        result = speakerDao.findSpeakerByKey(eventId, locale)
                .defaultIfEmpty(ContentVersion.EMPTY)
                .filter(v -> isSameVersion(version, v))
                .flatMap(v -> fetchTags(tagService, path, v))
                .map(TagsResult::new)
                .toSingle(new TagsResult(null))
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Receives the requested version first and the stored one second; isNewer gets the stored one
     * first.
     */
    private static boolean isSameVersion(@NonNull final ContentVersion savedVersion,
                                         @NonNull final ContentVersion actualVersion) {
        return EntityDates.isNewer(actualVersion, savedVersion);
    }

    @NonNull
    private static io.reactivex.MaybeSource<List<Tag>> fetchTags(@NonNull final TagService tagService,
                                            @NonNull final String path,
                                            @NonNull final ContentVersion version) {

        // A fetch error fails this loader, and with it the whole resource zip.
        return tagService.getTags(path)
                .toMaybe();
    }

    @Override
    protected void subscribeActual(final io.reactivex.SingleObserver<? super TagsResult> observer) {
        result.subscribe(observer);
    }

    /**
     * Equal loaders collapse into one in ResourcesLoader's HashSet.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TagsLoader that = (TagsLoader) o;
        return eventId == that.eventId &&
                Objects.equals(path, that.path) &&
                Objects.equals(locale, that.locale) &&
                Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, path, locale, version);
    }

    @NonNull
    static TagsLoader create(@NonNull final TagService tagService,
                             @NonNull final SpeakerDao speakerDao,
                             final long eventId,
                             @NonNull final String path,
                             @NonNull final String locale,
                             @NonNull final ContentVersion version) {
        return new TagsLoader(tagService, speakerDao, eventId, path, locale, version);
    }

    /**
     * tags is null when no fetch happened.
     */
    static class TagsResult implements SourceResult {
        @Nullable
        final List<Tag> tags;

        TagsResult(@Nullable final List<Tag> tags) {
            this.tags = tags;
        }
    }
}
