package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.api.MapService;
import com.allenex.eventicious.api.model.map.IndoorMapInfo;
import com.allenex.eventicious.db.dao.ContentVersionDao;
import com.allenex.eventicious.db.entities.ContentVersion;

import java.util.List;
import java.util.Objects;

import io.reactivex.k;
import io.reactivex.s;
import io.reactivex.u;

/**
 * Indoor map info loader for one event. The fetch depends on comparing cached with the stored
 * version for code. Equality covers eventId, key, code and cached, but not the services.
 */
final class IndoorMapInfosSource extends ComponentLoader<IndoorMapInfosSource.IndoorMapInfosResult> {

    private final String key;
    private final String code;
    private final ContentVersion cached;
    private final long eventId;

    private final s<IndoorMapInfosResult> result;

    private IndoorMapInfosSource(MapService mapService, ContentVersionDao contentVersionDao, long eventId,
                                 String key, String code, ContentVersion cached) {
        this.eventId = eventId;
        this.key = key;
        this.code = code;
        this.cached = cached;

        // Consumers must accept an IndoorMapInfosResult with a null list, since one is built here.
        // The request uses only key.
        result = contentVersionDao.findByKey(eventId, code)
                .b(ContentVersion.EMPTY)
                .a((io.reactivex.b.m<ContentVersion>) version -> isNewer(cached, version))
                .a((io.reactivex.b.h<ContentVersion, k<List<IndoorMapInfo>>>) version ->
                        fetchIndoorMapInfos(mapService, key, version))
                .e(IndoorMapInfosResult::new)
                .c(new IndoorMapInfosResult(null))
                .a(io.reactivex.f.a_2.b());
    }

    /**
     * The arguments are swapped, so this is true when first is strictly later than second in whole
     * seconds, or when either date is null.
     */
    private static boolean isNewer(ContentVersion first,
                                   ContentVersion second) {
        return EntityDates.isNewer(second, first);
    }

    private static k<List<IndoorMapInfo>> fetchIndoorMapInfos(MapService mapService, String key,
                                                              ContentVersion version) {
        return mapService.loadIndoorMapInfos(key).e();
    }


    @Override
    protected void a(u<? super IndoorMapInfosResult> observer) {
        result.b(observer);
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
        // The same four fields feed hashCode, which keeps equal sources hashing alike.
        return !(eventId != that.eventId || !Objects.equals(key, that.key)
                || !Objects.equals(code, that.code)
                || !Objects.equals(cached, that.cached));
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, key, code, cached);
    }

    static IndoorMapInfosSource create(MapService mapService, ContentVersionDao contentVersionDao, long eventId,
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
