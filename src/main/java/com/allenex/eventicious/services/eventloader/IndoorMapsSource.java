/*
 * Produces on subscription the indoor maps for a key from the map service, gated by a date test
 * between the stored content version for the event and code and a cached version. An empty lookup
 * is replaced by ContentVersion.EMPTY. A failed test yields an IndoorMapsResult holding null
 * instead of an error. The chain is built in the constructor, passed to subscribers by
 * subscribeActual, and observed on the io scheduler.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.api.MapService;
import com.allenex.eventicious.api.model.map.IndoorMap;
import com.allenex.eventicious.db.EventDao.ProfileDao;
import com.allenex.eventicious.db.entities.ContentVersion;

import java.util.List;
import java.util.Objects;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

final class IndoorMapsSource extends ComponentLoader<IndoorMapsSource.IndoorMapsResult> {

    private final String key;
    private final String code;
    private final ContentVersion cached;
    private final long eventId;

    private final Single<IndoorMapsResult> result;

    private IndoorMapsSource(MapService mapService, ProfileDao contentVersionDao, long eventId,
                             String key, String code, ContentVersion cached) {
        this.eventId = eventId;
        this.key = key;
        this.code = code;
        this.cached = cached;

        // Filtering happens on the Maybe, so skipping the fetch just leaves it empty. toSingle
        // then supplies the null-list result.
        result = contentVersionDao.findByKey(eventId, code)
                .defaultIfEmpty(ContentVersion.EMPTY)
                .filter((io.reactivex.functions.Predicate<ContentVersion>) version -> isNewer(cached, version))
                .flatMap((io.reactivex.functions.Function<ContentVersion, MaybeSource<List<IndoorMap>>>) version ->
                        fetchIndoorMaps(mapService, key, version))
                .map(IndoorMapsResult::new)
                .toSingle(new IndoorMapsResult(null))
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Delegates with the arguments reversed, so a fetch happens when a date is missing or the
     * cached date is later in whole seconds. Example: cached 7 s and stored 9 s gives false, and
     * no request is made.
     */
    private static boolean isNewer(ContentVersion first,
                                   ContentVersion second) {
        return EntityDates.isNewer(second, first);
    }

    /**
     * Only the key reaches the service; the Single is turned into a Maybe for the flatMap.
     */
    private static MaybeSource<List<IndoorMap>> fetchIndoorMaps(MapService mapService, String key, ContentVersion version) {
        return mapService.loadIndoorMaps(key).toMaybe();
    }


    @Override
    protected void subscribeActual(SingleObserver<? super IndoorMapsResult> observer) {
        result.subscribe(observer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IndoorMapsSource that = (IndoorMapsSource) o;
        // True only when event, key, code and cached version match, so sources built from the same
        // inputs are equal whatever services they hold.
        return !(eventId != that.eventId || !Objects.equals(key, that.key)
                || !Objects.equals(code, that.code)
                || !Objects.equals(cached, that.cached));
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, key, code, cached);
    }

    static IndoorMapsSource create(MapService mapService, ProfileDao contentVersionDao, long eventId,
                                   String key, String code, ContentVersion cached) {
        return new IndoorMapsSource(mapService, contentVersionDao, eventId, key, code, cached);
    }

    static class IndoorMapsResult implements SourceResult {

        final List<IndoorMap> indoorMaps;

        IndoorMapsResult(List<IndoorMap> indoorMaps) {
            this.indoorMaps = indoorMaps;
        }
    }
}
