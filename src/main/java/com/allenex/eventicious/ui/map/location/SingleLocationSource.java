/*
 * Location source for a Google map showing one pin. It passes the event and DAO to MapTypeStore
 * and replaces getLocations with a pin query, turning each pin entity the DAO emits into a
 * one-item location list.
 */
package com.allenex.eventicious.ui.map.location;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.GlobalMapPinEntity;
import com.allenex.eventicious.ui.map.google.MapTypeStore;
import com.allenex.eventicious.ui.map.googlemap.MapContract;
import com.allenex.eventicious.ui.map.googlemap.MapLocationItem;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

final class SingleLocationSource extends MapTypeStore
{
    private final long eventId;
    private final long roomId;
    private final EventDao.ProfileDao dataSource;

    SingleLocationSource(long eventId, long roomId, EventDao.ProfileDao dataSource)
    {
        super(eventId, dataSource);
        this.eventId = eventId;
        this.roomId = roomId;
        this.dataSource = dataSource;
    }

    @Override
    public Observable<List<MapContract.LocationSource.MapLocation>> getLocations()
    {
        // distinctUntilChanged drops a list equal to the one just emitted, so repeated DAO
        // emissions of the same pin do not reach subscribers again.
        return dataSource.findPair(eventId, roomId).map(SingleLocationSource::toSingletonList).distinctUntilChanged();
    }

    private static List<MapContract.LocationSource.MapLocation> toSingletonList(GlobalMapPinEntity item)
    {
        // Wraps the converted pin in an immutable one-element list, since the contract's locations
        // are lists.
        return Collections.singletonList(MapLocationItem.fromEntity(item));
    }
}
