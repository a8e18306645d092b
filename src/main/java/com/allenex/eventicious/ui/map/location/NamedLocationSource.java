/*
 * Indoor-map model that selects its map by querying the profile DAO with an event id, a venue id
 * and a title. It records each result in a behavior relay, and everything else comes from
 * BaseMapPresenter's defaults.
 */
package com.allenex.eventicious.ui.map.location;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.assets.AssetLoader;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

final class NamedLocationSource extends BaseMapPresenter
{
    private final EventDao.ProfileDao dataSource;
    /**
     * Holds the latest summary from observeSelectedMap and replays it to later subscribers.
     */
    private final BehaviorRelay<EventDao.ProfileDao.ProfileSummary> resultRelay = BehaviorRelay.create();
    private final long eventId;
    private final long venueId;
    private final String title;

    NamedLocationSource(long eventId, long venueId, String title, EventDao.ProfileDao dataSource,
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
        // The relay is fed only while this returned stream is subscribed; each emitted summary
        // passes downstream unchanged.
        return dataSource.findItemByName(eventId, venueId, title).doOnNext((Consumer<EventDao.ProfileDao.ProfileSummary>) resultRelay);
    }
}
