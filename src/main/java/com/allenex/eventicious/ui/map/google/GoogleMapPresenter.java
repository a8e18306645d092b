/*
 * Drives the global Google map screen on top of the shared map presenter, adding map styling,
 * device-location features and map-type switching. onMapReady configures the map, turns on the
 * my-location layer if permission is held, starts the location view's permission-and-fetch flow,
 * and subscribes to marker selections and map type. Every subscription goes into one
 * CompositeDisposable that detach clears. Permission and activity results are passed to the
 * location view, then the my-location layer is checked again. The my-location button subscribes to
 * the location view's relay and animates the camera to each new fix.
 */
package com.allenex.eventicious.ui.map.google;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.map.googlemap.MapScreenContract;
import com.allenex.eventicious.ui.map.googlemap.MapScreenPresenterImpl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

public final class GoogleMapPresenter extends MapScreenPresenterImpl implements MapContract.MapPresenter {
    /**
     * clear() disposes the subscriptions but keeps the container usable, so a later onMapReady or
     * click can add to it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Context context;
    private final MapContract.MapTypeSource mapTypeSource;
    private final MapContract.LocationView locationView;

    /**
     * mapView is non-null only between attach and detach, so every use checks it first. googleMap
     * stays null until onMapReady.
     */
    private MapScreenContract.MapView mapView;
    private GoogleMap googleMap;
    private Disposable myLocationDisposable;

    public GoogleMapPresenter(Context context,
                              MapContract.MapTypeSource mapTypeSource,
                              MapScreenContract.Navigator navigator) {
        super(context, mapTypeSource, navigator);
        this.context = context;
        this.mapTypeSource = mapTypeSource;
        // The location view needs an Activity for permission prompts and the settings dialog. It
        // takes the one the provider returns at construction and keeps it for the presenter's
        // lifetime.
        final Activity activity = AppServices.get(context).getActivityProvider().getActivity();
        this.locationView = new GoogleLocationView(activity);
    }

    @Override
    public void attach(final MapScreenContract.MapView mapView) {
        super.attach(mapView);
        this.mapView = mapView;
    }

    @Override
    public void detach() {
        super.detach();
        this.mapView = null;
        disposables.clear();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        this.googleMap = googleMap;
        // The built-in controls are hidden. The view's own my-location button calls
        // onMyLocationClicked instead.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);

        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_maps_style));

        if (mapView != null) {
            mapView.setDirectionsButtonVisible(true);
        }

        // Turns on the location layer now if permission is already held. The result callbacks
        // repeat this after the user grants it.
        enableMyLocationIfGranted();

        locationView.requestLocationPermission();

        // Drops subscriptions from any earlier onMapReady, including the my-location one, so a
        // second call does not duplicate them.
        disposables.clear();
        disposables.add(Observable.timer(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDelayElapsed)
        );
        // With no seed, scan passes the first list through without zooming. From then on it calls
        // zoomToMarkers with the previous and the new list and keeps the returned new list. For
        // example, emissions [A] then [A, B] leave the camera alone at first, then fit it to A and
        // B.
        disposables.add(locationsRelay.scan(
                (BiFunction<List<MapScreenContract.LocationSource.MapLocation>,
                        List<MapScreenContract.LocationSource.MapLocation>,
                        List<MapScreenContract.LocationSource.MapLocation>>)
                        (markers, selectedMarkers) -> zoomToMarkers(googleMap, markers, selectedMarkers)
                )
                .subscribe()
        );

        // distinctUntilChanged skips re-emissions of the same type, so the map type is reset only
        // on a real change, and always on the main thread.
        disposables.add(mapTypeSource.observeMapType()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) googleMap::setMapType));
    }

    private void onDelayElapsed(Long aLong) {
        if (mapView != null) {
            mapView.hideSelection();
            mapView.showLoading();
        }
    }

    private static List<MapScreenContract.LocationSource.MapLocation> zoomToMarkers(GoogleMap googleMap,
                                                                                    List<MapScreenContract.LocationSource.MapLocation> locations,
                                                                                    List<MapScreenContract.LocationSource.MapLocation> selectedMarkers) {
        // Two or more markers fit the camera to their bounds with 100 px padding. One marker
        // centres the camera on it at zoom 14. An empty list leaves the camera where it is.
        if (selectedMarkers.size() > 1) {
            final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (MapScreenContract.LocationSource.MapLocation marker : selectedMarkers) {
                boundsBuilder.include(marker.getPosition());
            }

            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
        } else if (!selectedMarkers.isEmpty()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    selectedMarkers.get(0).getPosition(),
                    14.f));
        }

        return selectedMarkers;
    }

    @Override
    public void onMyLocationClicked() {
        // Fine or coarse permission is enough here, as in GoogleLocationView's request path. Without
        // either, an error is shown only if a view is attached.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The result is ignored. The check runs for its side effect of showing the settings
            // dialog when location is off, after which onActivityResult fetches again.
            disposables.add(locationView.checkLocationSettings().subscribe());
            // CompositeDisposable.remove also disposes the removed subscription, so repeated
            // clicks leave only one live subscription.
            if (myLocationDisposable != null) {
                disposables.remove(myLocationDisposable);
            }
            // Because the relay replays its latest fix, a click after a fix has arrived moves the
            // camera at once. Later fixes equal to the previous one are skipped.
            myLocationDisposable = locationView.locationUpdates()
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::moveToLocation);
            disposables.add(myLocationDisposable);
        } else if (mapView != null) {
            mapView.showError(context.getString(R.string.map_error_permission));
        }
    }

    private void moveToLocation(Location location) {
        // A fix can arrive before onMapReady has stored the map.
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    14.f
            ));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location view reruns the settings check when the settings dialog was not cancelled.
        locationView.onActivityResult(requestCode, resultCode, data);
        enableMyLocationIfGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        locationView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        enableMyLocationIfGranted();
    }

    private void enableMyLocationIfGranted() {
        // Either location permission is enough, matching the rule in GoogleLocationView.
        if (googleMap != null &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            //noinspection MissingPermission
            googleMap.setMyLocationEnabled(true);
        }
    }
}
