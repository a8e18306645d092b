/*
 * Reads one tab's global-map row and linked locations from the profile DAO. The stored map-type
 * string becomes a GoogleMap constant, the links become MapLocationItem markers, and the floor is
 * fixed.
 */
package com.allenex.eventicious.ui.map.google;

import com.google.android.gms.maps.GoogleMap;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.GlobalMapEntity;
import com.allenex.eventicious.ui.map.googlemap.MapLocationItem;
import com.allenex.eventicious.ui.map.googlemap.MapScreenContract;

import io.reactivex.Observable;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class MapTypeStore implements MapContract.MapTypeSource {
    private final long eventId;
    private final EventDao.ProfileDao eventStore;

    protected MapTypeStore(long eventId, EventDao.ProfileDao eventStore) {
        this.eventId = eventId;
        this.eventStore = eventStore;
    }

    @Override
    public Observable<Integer> observeMapType() {
        // Each emission of the stored row is converted again, so a changed map type reaches the
        // presenter.
        return eventStore.findById(eventId).map(this::toMapType);
    }

    @Override
    public int getFloor() {
        // The floor is 1 regardless of the event.
        return 1;
    }

    @Override
    public Observable<List<MapScreenContract.LocationSource.MapLocation>> getLocations() {
        // distinctUntilChanged compares whole marker lists with List.equals. A re-emission with
        // element-wise equal items does not reach subscribers.
        return eventStore.findAllLinks(eventId).map(MapTypeStore::toMarkers).distinctUntilChanged();
    }

    private static List<MapScreenContract.LocationSource.MapLocation> toMarkers(List links) {
        return CollectionsKt.map(links, MapLocationItem::fromEntity);
    }

    private Integer toMapType(GlobalMapEntity entity) {
        return parseMapType(entity.getMapType());
    }

    /**
     * "roadmap" gives the normal type and "satellite" gives satellite. Null or any other string,
     * such as "hybrid", falls back to normal.
     */
    private int parseMapType(String type) {
        if (type == null) {
            return GoogleMap.MAP_TYPE_NORMAL;
        }

        switch (type) {
            case "roadmap":
                return GoogleMap.MAP_TYPE_NORMAL;
            case "satellite":
                return GoogleMap.MAP_TYPE_SATELLITE;
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }
}
