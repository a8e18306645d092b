/*
 * Supplies the indoor map screen with the event's map list, the current selection and the pins of
 * the selected map, all read from the profile DAO. A relay holds the selected map. Emissions from
 * observeMaps keep it valid, a user choice replaces it, and observeSelectedMap and getLocations
 * both read from it. Image decoding is handed to ImageDecodeSingle with the injected downloader
 * and asset loader.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.EventDao.ProfileDao;
import com.allenex.eventicious.db.EventDao.ProfileDao.ProfileSummary;
import com.allenex.eventicious.db.entities.IndoorMapPinEntity;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.image.ImageDecodeSingle;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.ui.map.googlemap.MapContract;
import com.allenex.eventicious.ui.map.googlemap.MapLocationItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.List;

import kotlin.collections.CollectionsKt;

final class IndoorMapModel implements IndoorMapContract.Model {

    private final long eventId;

    private final ProfileDao database;
    private final CachingDownloader bitmapLoader;
    private final AssetLoader imageCache;

    /**
     * Replays the latest selection to each new subscriber. It is written by updateSelection and
     * selectMap and read by observeSelectedMap and getLocations, so it stays empty until one of
     * the writers runs.
     */
    private final BehaviorRelay<ProfileSummary> selectedMap = BehaviorRelay.create();

    /**
     * Fixed origin that every pin is built from; the presenter also centres the map image and
     * camera bounds on it.
     */
    private final LatLng center = new LatLng(0.0d, 0.0d);

    IndoorMapModel(long eventId, ProfileDao database, CachingDownloader bitmapLoader, AssetLoader imageCache) {
        this.eventId = eventId;
        this.database = database;
        this.bitmapLoader = bitmapLoader;
        this.imageCache = imageCache;
    }

    @Override
    public Observable<List<ProfileSummary>> observeMaps() {
        // The selection is only repaired while something subscribes here, because updateSelection
        // runs as a side effect of each distinct list.
        return database
                .findSummaries(eventId)
                .distinctUntilChanged()
                .doOnNext(this::updateSelection);
    }

    // Keeps the current selection if it is still in the list, otherwise selects the first map.
    private void updateSelection(List<ProfileSummary> maps) {
        final ProfileSummary selectedMap = this.selectedMap.getValue();

        for (ProfileSummary map : maps) {
            // Matches by id rather than by equality, so a reloaded summary with the same id but a
            // new name replaces the held one and the new name reaches subscribers.
            if ((selectedMap != null) && (selectedMap.getId() == map.getId())) {
                this.selectedMap.accept(map);

                return;
            }
        }

        // An empty list leaves any earlier selection in place; a list with maps but no id match
        // falls back to its first entry.
        if (!maps.isEmpty()) {
            this.selectedMap.accept(maps.get(0));
        }
    }

    @Override
    public Single<Bitmap> loadBitmap(String url, BitmapFactory.Options options) {
        return ImageDecodeSingle.create(url, bitmapLoader, imageCache, options);
    }

    @Override
    public Observable<ProfileSummary> observeSelectedMap() {
        // Emits nothing while the list is empty. Each new non-empty list resubscribes to the
        // relay, which replays its current value.
        return database
                .findSummaries(eventId)
                .distinctUntilChanged()
                .filter(IndoorMapModel::hasItems)
                .switchMap(this::selectedMapOrEmpty);
    }

    private static boolean hasItems(List<ProfileSummary> maps) {
        return !maps.isEmpty();
    }

    private ObservableSource<ProfileSummary> selectedMapOrEmpty(List<ProfileSummary> maps) {
        return selectedMap;
    }

    @Override
    public LatLng getCenter() {
        return center;
    }

    @Override
    public void selectMap(ProfileSummary map) {
        this.selectedMap.accept(map);
    }

    @Override
    public Observable<List<MapContract.LocationSource.MapLocation>> getLocations() {
        // Consecutive equal selections do not reload pins, and switchMap drops the pin stream of
        // the previously selected map.
        return selectedMap
                .distinctUntilChanged()
                .switchMap(this::loadFloors);
    }

    private ObservableSource<List<MapContract.LocationSource.MapLocation>> loadFloors(ProfileSummary map) {
        return database
                .findAllItems(eventId, map.getId())
                .map(locations -> toMapItems(map, locations));
    }

    private List<MapContract.LocationSource.MapLocation> toMapItems(ProfileSummary map, List<IndoorMapPinEntity> locations) {
        // Converts each pin entity into a map location in list order; an empty pin list gives an
        // empty location list.
        return CollectionsKt.map(locations, location -> toMapItem(map, location));
    }

    private MapContract.LocationSource.MapLocation toMapItem(ProfileSummary map, IndoorMapPinEntity location) {
        return MapLocationItem.fromIndoorPin(map, location, center);
    }

    @Override
    public boolean isIndoorEnabled() {
        return true;
    }

    @Override
    public int getFloor() {
        return 3;
    }
}
