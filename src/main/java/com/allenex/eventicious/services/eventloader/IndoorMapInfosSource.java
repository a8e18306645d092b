/*
 * Builds a lazily run Single that loads the indoor map infos for a key from the map service, but
 * only when the content version stored for the event and code passes a date test against the
 * cached version. An empty lookup becomes ContentVersion.EMPTY. When the test fails, the Single
 * still succeeds, with a result whose list is null. Results are delivered on the io scheduler.
 * Equality covers every input except the services.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.api.MapService;
import com.allenex.eventicious.api.model.map.IndoorMapInfo;
import com.allenex.eventicious.db.EventDao.ProfileDao;
import com.allenex.eventicious.db.entities.ContentVersion;

import java.util.List;
import java.util.Objects;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

final class IndoorMapInfosSource extends ComponentLoader<IndoorMapInfosSource.IndoorMapInfosResult> {

    private final String key;
    private final String code;
    private final ContentVersion cached;
    private final long eventId;

    private final Single<IndoorMapInfosResult> result;

    private IndoorMapInfosSource(MapService mapService, ProfileDao contentVersionDao, long eventId,
                                 String key, String code, ContentVersion cached) {
        this.eventId = eventId;
        this.key = key;
        this.code = code;
        this.cached = cached;

        // defaultIfEmpty lets a missing record still reach the filter. After that, toSingle turns
        // a filtered-out version into a null-list result rather than an error or an empty
        // completion.
        result = contentVersionDao.findByKey(eventId, code)
                .defaultIfEmpty(ContentVersion.EMPTY)
                .filter((io.reactivex.functions.Predicate<ContentVersion>) version -> isNewer(cached, version))
                .flatMap((io.reactivex.functions.Function<ContentVersion, MaybeSource<List<IndoorMapInfo>>>) version ->
                        fetchIndoorMapInfos(mapService, key, version))
                .map(IndoorMapInfosResult::new)
                .toSingle(new IndoorMapInfosResult(null))
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * The arguments are swapped before delegating. The test therefore passes when either date is
     * null or the cached date is later than the stored one in whole seconds. Example: cached 10 s
     * and stored 5 s gives true, so the infos are fetched.
     */
    private static boolean isNewer(ContentVersion first,
                                   ContentVersion second) {
        return EntityDates.isNewer(second, first);
    }

    /**
     * Loads by key and converts the service's Single to a Maybe so it fits the flatMap.
     */
    private static MaybeSource<List<IndoorMapInfo>> fetchIndoorMapInfos(MapService mapService, String key,
                                                              ContentVersion version) {
        return mapService.loadIndoorMapInfos(key).toMaybe();
    }


    @Override
    protected void subscribeActual(SingleObserver<? super IndoorMapInfosResult> observer) {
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
        final IndoorMapInfosSource that = (IndoorMapInfosSource) o;
        // Equal only when eventId, key, code and cached version all match; the services are not
        // compared.
        return !(eventId != that.eventId || !Objects.equals(key, that.key)
                || !Objects.equals(code, that.code)
                || !Objects.equals(cached, that.cached));
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, key, code, cached);
    }

    static IndoorMapInfosSource create(MapService mapService, ProfileDao contentVersionDao, long eventId,
                                       String key, String code, ContentVersion cached) {
        return new IndoorMapInfosSource(mapService, contentVersionDao, eventId, key, code, cached);
    }

    static class IndoorMapInfosResult implements SourceResult {

        final List<IndoorMapInfo> indoorMapInfos;

        IndoorMapInfosResult(List<IndoorMapInfo> indoorMapInfos) {
            this.indoorMapInfos = indoorMapInfos;
        }
    }
}
