/*
 * Loads an event's global map from the map service when two conditions hold, and otherwise
 * completes with a MapResult whose map is null. The stored content version for the event and map
 * code is read first, and an empty read becomes ContentVersion.EMPTY. That version must pass a
 * date test against the cached version and then a settings test before loadGlobalMap is called
 * with the map key. The chain is built in the constructor, handed to each subscriber by
 * subscribeActual, and delivers on the io scheduler.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.api.MapService;
import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.api.model.map.GlobalMap;
import com.allenex.eventicious.db.EventDao.ProfileDao;
import com.allenex.eventicious.db.entities.ContentVersion;

import java.util.Objects;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

final class MapSource extends ComponentLoader<MapSource.MapResult> {

    private final String mapKey;
    private final String mapCode;
    private final ContentVersion cached;
    private final long eventId;

    private final Single<MapResult> result;

    private MapSource(MapService mapService, MapComponent.Settings settings,
            ProfileDao contentVersionDao, long eventId, String mapKey,
            String mapCode, ContentVersion cached) {
        this.eventId = eventId;
        this.mapKey = mapKey;
        this.mapCode = mapCode;
        this.cached = cached;

        // The filters run in order, so the settings test is reached only after the date test
        // passes. Either one failing empties the Maybe, and toSingle then supplies the null-map
        // result.
        result = contentVersionDao.findByKey(eventId, mapCode)
                .defaultIfEmpty(ContentVersion.EMPTY)
                .filter((io.reactivex.functions.Predicate<ContentVersion>) version -> isMoreRecent(cached, version))
                .filter((io.reactivex.functions.Predicate<ContentVersion>) version -> hasMap(settings, version))
                .flatMap((io.reactivex.functions.Function<ContentVersion, MaybeSource<MapResult>>) version ->
                        fetchMap(mapService, mapKey, version))
                .toSingle(new MapResult(null))
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * The argument order is swapped, so this passes when a date is null or the cached date is
     * later in whole seconds. Example: cached 20 s and stored 30 s gives false, and no request is
     * made.
     */
    private static boolean isMoreRecent(ContentVersion first, ContentVersion second) {
        return EntityDates.isNewer(second, first);
    }

    /**
     * Passes only when settings exist and carry an enabled global map; a null settings object
     * blocks the fetch.
     */
    private static boolean hasMap(MapComponent.Settings settings, ContentVersion version) {
        return settings != null && settings.getGlobalMap() != null
                && settings.getGlobalMap().isEnabled();
    }

    /**
     * The loaded map is wrapped here, so the flatMap already emits a MapResult and no later map
     * step is needed.
     */
    private static MaybeSource<MapResult> fetchMap(MapService mapService, String mapKey, ContentVersion version) {
        return mapService.loadGlobalMap(mapKey).map(MapResult::new).toMaybe();
    }

    @Override
    protected void subscribeActual(SingleObserver<? super MapResult> observer) {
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
        final MapSource that = (MapSource) o;
        // Equal when eventId, map code, map key and cached version all match. Settings and
        // services are not compared, so two sources that differ only in settings count as equal.
        return !(eventId != that.eventId || !Objects.equals(mapCode, that.mapCode)
                || !Objects.equals(mapKey, that.mapKey)
                || !Objects.equals(cached, that.cached));
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapCode, mapKey, cached, eventId);
    }

    static MapSource create(MapService mapService, MapComponent.Settings settings,
            ProfileDao contentVersionDao, long eventId, String mapKey,
            String mapCode, ContentVersion cached) {
        return new MapSource(mapService, settings, contentVersionDao, eventId, mapKey, mapCode, cached);
    }

    static class MapResult implements SourceResult {

        final GlobalMap map;

        MapResult(GlobalMap map) {
            this.map = map;
        }
    }
}
