/*
 * Default indoor-map model that the location sources extend. It supplies no map list, ignores map
 * selection, reports a fixed center at the origin, floor 3 and indoor mode off, and emits no
 * locations. Its one working method decodes bitmaps by handing the URL, the options and the
 * downloader and asset loader given at construction to ImageDecodeSingle. Subclasses add
 * observeSelectedMap and may replace getLocations.
 */
package com.allenex.eventicious.ui.map.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.image.ImageDecodeSingle;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.ui.map.googlemap.MapContract;
import com.allenex.eventicious.ui.map.indoor.IndoorMapContract;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

abstract class BaseMapPresenter implements IndoorMapContract.Model
{
    private final CachingDownloader mediaFetcher;
    private final AssetLoader mediaCache;
    /**
     * Shared and never reassigned; ZonedLocationSource passes it along with each pin it builds.
     */
    private final LatLng position = new LatLng(0, 0);

    BaseMapPresenter(CachingDownloader mediaFetcher, AssetLoader mediaCache)
    {

        this.mediaFetcher = mediaFetcher;
        this.mediaCache = mediaCache;
    }

    @Override
    public Observable<List<EventDao.ProfileDao.ProfileSummary>> observeMaps()
    {
        // Emits one empty list and completes, so callers see zero maps rather than a stream that
        // never emits.
        return Observable.just(Collections.emptyList());
    }

    @Override
    public void selectMap(EventDao.ProfileDao.ProfileSummary profileSummary)
    {

    }

    @Override
    public io.reactivex.Single<Bitmap> loadBitmap(String url, BitmapFactory.Options options)
    {
        return ImageDecodeSingle.create(url, mediaFetcher, mediaCache, options);
    }

    @Override
    public LatLng getCenter()
    {
        return position;
    }

    @Override
    public int getFloor()
    {
        return 3;
    }

    @Override
    public boolean isIndoorEnabled()
    {
        return false;
    }

    @Override
    public Observable<List<MapContract.LocationSource.MapLocation>> getLocations()
    {
        return Observable.just(Collections.emptyList());
    }
}
