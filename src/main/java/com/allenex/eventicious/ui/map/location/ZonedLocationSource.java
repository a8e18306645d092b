/*
 * Indoor-map model that finds its map summaries by event, venue id and title, and derives its one
 * pin from whichever summary was emitted last. observeSelectedMap pushes each summary into a
 * behavior relay. getLocations reads that relay and, for each new summary, queries the pin entity
 * for that map and venue. getLocations therefore emits nothing until observeSelectedMap has been
 * subscribed and has emitted at least once.
 */
package com.allenex.eventicious.ui.map.location;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.IndoorMapPinEntity;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.ui.map.googlemap.MapContract;
import com.allenex.eventicious.ui.map.googlemap.MapLocationItem;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableSource;

import java.util.Collections;
import java.util.List;

final class ZonedLocationSource extends BaseMapPresenter
{
    private final EventDao.ProfileDao dataSource;
    private final long eventId;
    private final long venueId;
    private final String title;
    private final BehaviorRelay<EventDao.ProfileDao.ProfileSummary> resultRelay = BehaviorRelay.create();

    ZonedLocationSource(long eventId, long venueId, String title, EventDao.ProfileDao dataSource,
                        CachingDownloader mediaFetcher, AssetLoader mediaCache)
    {
        super(mediaFetcher, mediaCache);
        this.eventId = eventId;
        this.venueId = venueId;
        this.title = title;
        this.dataSource = dataSource;
    }

    @Override
    public Observable<EventDao.ProfileDao.ProfileSummary> observeSelectedMap()
    {
        return dataSource.findItemsByName(eventId, venueId, title).doOnNext((Consumer<EventDao.ProfileDao.ProfileSummary>) resultRelay);
    }

    @Override
    public Observable<List<MapContract.LocationSource.MapLocation>> getLocations()
    {
        // BehaviorRelay replays the latest summary, so subscribing here after a selection still
        // gets it. switchMap drops the previous pin query when a new summary arrives; for example,
        // summaries A, A, B query A once and then B.
        return resultRelay.distinctUntilChanged().switchMap(this::loadLocation);
    }

    private ObservableSource loadLocation(EventDao.ProfileDao.ProfileSummary summary)
    {
        return dataSource.findItem(eventId, summary.getId(), venueId).map(mapEntity -> toLocationList(summary, mapEntity));
    }

    private List toLocationList(EventDao.ProfileDao.ProfileSummary summary, IndoorMapPinEntity pinEntity)
    {
        // getCenter() passes BaseMapPresenter's fixed (0, 0) center along with the pin and
        // summary.
        return Collections.singletonList(MapLocationItem.fromIndoorPin(summary, pinEntity, getCenter()));
    }
}
