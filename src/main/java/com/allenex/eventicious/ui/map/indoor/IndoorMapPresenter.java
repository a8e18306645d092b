/*
 * Drives the indoor map screen. It lays a map image over a Google map as a ground overlay, keeps
 * the camera inside the image and updates the view's selector, name and panels. Once the map is
 * ready, onMapReady starts four streams: the map list is cached in a relay and shown on the main
 * thread, the selected map's name is shown, and each new selected image re-fits the camera and
 * starts an image load. Loads go through loadMarker. It keeps at most one pending MarkerLoader and
 * one overlay, and showMarker and showError clear the pending loader when it finishes.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.SphericalUtil;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.db.EventDao.ProfileDao.ProfileSummary;
import com.allenex.eventicious.ui.map.googlemap.MapContract;
import com.allenex.eventicious.ui.map.googlemap.MapScreenPresenterImpl;
import com.allenex.eventicious.ui.model.indoormap.IndoorMapImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

public final class IndoorMapPresenter extends MapScreenPresenterImpl implements IndoorMapContract.Presenter {

    /**
     * Holds the streams from onMapReady and onMapClick. They are cleared on detach and at the
     * start of onMapReady, so a second map-ready callback does not double them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Caches the last map list. observeMaps feeds it on the io scheduler and showMaps reads it on
     * the main thread.
     */
    private final BehaviorRelay<List<ProfileSummary>> mapsSubject = BehaviorRelay.create();

    /**
     * Pixel margin left around the image bounds when the camera is fitted to them.
     */
    private final int padding;

    public IndoorMapPresenter(Context context, IndoorMapContract.Model model, MapContract.Navigator mapNavigator) {
        super(context, model, mapNavigator);

        this.context = context;
        this.model = model;
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.space_32);
    }

    @Override
    public void attach(MapContract.MapView view) {
        super.attach(view);

        // Assumes the attached view also implements IndoorView; any other MapView fails with a
        // ClassCastException here.
        this.indoorView = (IndoorMapContract.IndoorView) view;
    }

    @Override
    public void detach() {
        super.detach();

        // The streams are stopped first so no later callback touches the overlay or view while
        // they are being torn down.
        disposables.clear();

        if (marker != null) {
            marker.remove();

            marker = null;
        }

        if (markerLoader != null) {
            markerLoader.dispose();

            markerLoader = null;
        }

        if (indoorView != null) {
            indoorView.hideMap();
        }

        indoorView = null;
    }

    /**
     * Represents one image load. Equality rests on mapData alone, so loadMarker can skip a request
     * for the image already loading even when center or options differ.
     */
    private static class MarkerLoader implements Disposable {

        final IndoorMapImage mapData;
        final LatLng center;
        final BitmapFactory.Options options;

        private Disposable subscription;

        MarkerLoader(IndoorMapImage mapData, LatLng center, BitmapFactory.Options options) {
            this.mapData = mapData;
            this.center = center;
            this.options = options;
        }

        void load(IndoorMapContract.Model model, Consumer<GroundOverlayOptions> success, Consumer<? super Throwable> error) {
            // Decodes on the io scheduler and builds the overlay options there. Success or failure
            // is delivered on the main thread, where the map and view are touched.
            subscription = model
                    .loadBitmap(mapData.getImageUrl(), options)
                    .map(this::createMarkerOptions)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success, error);
        }

        private GroundOverlayOptions createMarkerOptions(Bitmap bitmap) {
            return new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(center, mapData.getWidth(), mapData.getHeight());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;

            final MarkerLoader that = (MarkerLoader) o;

            return Objects.equals(mapData, that.mapData);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mapData);
        }

        @Override
        public void dispose() {
            if (subscription != null) {
                subscription.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return (subscription != null) && subscription.isDisposed();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        this.googleMap = map;

        // Hides the default location button, map toolbar and compass, then applies the indoor map
        // style.
        map.getUiSettings()
                .setMyLocationButtonEnabled(false);

        map.getUiSettings()
                .setMapToolbarEnabled(false);

        map.getUiSettings()
                .setCompassEnabled(false);

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.indoor_maps_style));

        if (indoorView != null) {
            indoorView.setDirectionsButtonVisible(false);
        }

        // Maps
        disposables.clear();

        // The consumer of mapsSubject is subscribed before the source stream below starts feeding
        // it.
        disposables.add(
                mapsSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showMaps)
        );

        // Updates the label only when the selected map's name actually changes.
        disposables.add(
                model
                        .observeSelectedMap()
                        .map(ProfileSummary::getName)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showMapName)
        );

        // observeMaps is the stream that keeps the model's selection valid, so the two selection
        // streams depend on this subscription.
        disposables.add(
                model
                        .observeMaps()
                        .subscribeOn(Schedulers.io())
                        .subscribe(mapsSubject)
        );

        // Consecutive images that IndoorMapImage.equals judges equal are dropped, so the camera is
        // only re-fitted and the image only reloaded when the selected image changes.
        disposables.add(
                model
                        .observeSelectedMap()
                        .map(IndoorMapPresenter::toMapImage)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mapData -> updateCamera(map, mapData))
        );
    }

    private void showMaps(List<ProfileSummary> maps) {
        if (indoorView == null) {
            return;
        }

        indoorView.setMaps(maps);
        // A selector is only useful with more than one map to choose from.
        indoorView.setMapSelectorVisible(maps.size() > 1);

        if (!maps.isEmpty()) {
            if (model.isIndoorEnabled()) {
                indoorView.hidePanel();
            }

            indoorView.showActions();
        } else {
            // With no maps, the overlay is removed, every map panel is hidden and directions are
            // offered instead.
            if (marker != null) {
                marker.remove();

                marker = null;
            }

            indoorView.hideActions();
            indoorView.hideSelection();
            indoorView.hideSessions();
            indoorView.hideMap();

            if (model.isIndoorEnabled()) {
                indoorView.showDirections();
            }
        }
    }

    private void showMapName(String name) {
        if (indoorView != null) {
            indoorView.setMapName(name);
        }
    }

    private static IndoorMapImage toViewModel(ProfileSummary map) {
        return new IndoorMapImage(map.getUrl(), map.getCount(), map.getTotal());
    }

    // Restricts the camera to the area covered by the map image placed around the center.
    private void updateCamera(GoogleMap map, IndoorMapImage mapData) {
        final int width = mapData.getWidth();
        final int height = mapData.getHeight();
        final LatLng center = model.getCenter();

        // Headings 0, 180, 90 and 270 degrees point north, south, east and west, and distances are
        // in metres. For width 200 and height 100, the points lie 50 m north and south and 100 m
        // east and west of center, giving a 200 by 100 m box.
        final LatLng top = SphericalUtil.computeOffset(center, height / 2d, 0d);
        final LatLng bottom = SphericalUtil.computeOffset(center, height / 2d, 180d);
        final LatLng left = SphericalUtil.computeOffset(center, width / 2d, 90d);
        final LatLng right = SphericalUtil.computeOffset(center, width / 2d, 270d);

        final LatLngBounds bounds = LatLngBounds.builder()
                .include(top)
                .include(bottom)
                .include(left)
                .include(right)
                .build();

        // The minimum zoom is reset first so moveCamera can zoom out past a previous map's limit.
        // It is then locked to the fitted zoom so the user cannot zoom out beyond the image.
        map.setMinZoomPreference(0f);
        map.setLatLngBoundsForCameraTarget(bounds);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        map.setMinZoomPreference(map.getCameraPosition().zoom);

        loadMarker(new MarkerLoader(mapData, center, createBitmapOptions()));
    }

    private IndoorMapContract.IndoorView indoorView;
    private GoogleMap googleMap;
    private MarkerLoader markerLoader;

    private GroundOverlay marker;

    private final Context context;
    private final IndoorMapContract.Model model;

    @Override
    public void selectMap(ProfileSummary map) {
        model.selectMap(map);
    }

    @Override
    public void onMapClick() {
        // Takes the current selection once and reloads its image. firstOrError reports an error if
        // the stream completes without a value.
        disposables.add(model
                .observeSelectedMap()
                .map(IndoorMapPresenter::toViewModel)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showImage, this::showSelectionError)
        );
    }

    private static IndoorMapImage toMapImage(ProfileSummary map) {
        return new IndoorMapImage(map.getUrl(), map.getCount(), map.getTotal());
    }

    private void showImage(IndoorMapImage map) {
        loadMarker(new MarkerLoader(map, model.getCenter(), createBitmapOptions()));
    }

    private void showSelectionError(Throwable error) {
        if (indoorView != null) {
            indoorView.hideSelection();
            indoorView.hideMap();
            indoorView.showSessions();
        }
    }

    private void loadMarker(MarkerLoader mapLoader) {
        // Returns early if an equal request is still pending. A finished loader is already null,
        // so the same image can be loaded again once the earlier load ends.
        if (Objects.equals(markerLoader, mapLoader)) {
            return;
        }

        if (indoorView != null) {
            indoorView.hideSessions();
            indoorView.hideMap();
            indoorView.hideLoading();
        }

        if (marker != null) {
            marker.remove();

            marker = null;
        }

        // The previous load is cancelled so its late result cannot add an overlay for a map that
        // is no longer wanted.
        if (markerLoader != null) {
            markerLoader.dispose();
        }

        markerLoader = mapLoader;
        markerLoader.load(model, this::showMarker, this::showError);
    }

    private void showMarker(GroundOverlayOptions options) {
        // Cleared first so a later request for the same image is not skipped as a duplicate.
        markerLoader = null;

        if (googleMap != null) {
            if (marker != null) {
                marker.remove();
            }

            marker = googleMap.addGroundOverlay(options);
        }

        if (indoorView != null) {
            indoorView.hideSelection();
            indoorView.showLoading();
        }
    }

    private void showError(Throwable error) {
        markerLoader = null;

        if (indoorView != null) {
            indoorView.hideSelection();
            indoorView.hideMap();
            indoorView.showSessions();
        }
    }

    // Downsamples the map image on devices with less memory.
    private BitmapFactory.Options createBitmapOptions() {
        // Picks a sample size from the app's memory class in megabytes. For 256 it is 1, for 128
        // it is 2 and for 64 it is 4, so the decoded image has a half or a quarter of each side.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int inSampleSize = 1;

        if (activityManager != null) {
            final int memoryClass = activityManager.getMemoryClass();

            if (memoryClass < 200) {
                inSampleSize *= 2;
            }

            if (memoryClass < 70) {
                inSampleSize *= 2;
            }
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = inSampleSize;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return options;
    }

}
