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
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

/**
 * Keeps its own mapView and googleMap references alongside the base presenter. Subscriptions made
 * here are collected in disposables.
 */
public final class GoogleMapPresenter extends MapScreenPresenterImpl implements MapContract.MapPresenter {
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Context context;
    private final MapContract.MapTypeSource mapTypeSource;
    private final MapContract.LocationView locationView;

    private MapScreenContract.MapView mapView;
    private GoogleMap googleMap;

    public GoogleMapPresenter(Context context,
                              MapContract.MapTypeSource mapTypeSource,
                              MapScreenContract.Navigator navigator) {
        super(context, mapTypeSource, navigator);
        this.context = context;
        this.mapTypeSource = mapTypeSource;
        // The location view is bound to the activity current at construction. Permission requests
        // and settings dialogs need an Activity.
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
        // mapView is nulled on detach, so callbacks that may run later check it for null before
        // using it.
        this.mapView = null;
        disposables.c();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        this.googleMap = googleMap;
        this.googleMap.c().b(false);
        this.googleMap.c().c(false);
        this.googleMap.c().a(false);

        this.googleMap.a(MapStyleOptions.a(context, R.raw.google_maps_style));

        // onMapReady can run while no view is attached.
        if (mapView != null) {
            mapView.setDirectionsButtonVisible(true);
        }

        // Checked before the permission request so that an already granted permission applies at
        // once. Both result callbacks check again after the user answers.
        enableMyLocationIfGranted();

        locationView.requestLocationPermission();

        disposables.c();
        // The 100 ms value feeds onDelayElapsed. It hides the selection and shows loading only if
        // a view is still attached.
        disposables.a(Observable.b(100L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.a())
                .d(this::onDelayElapsed)
        );
        disposables.a(locations.a(
                (BiFunction<List<MapScreenContract.LocationSource.MapLocation>,
                        List<MapScreenContract.LocationSource.MapLocation>,
                        List<MapScreenContract.LocationSource.MapLocation>>)
                        (markers, selectedMarkers) -> zoomToMarkers(googleMap, markers, selectedMarkers)
                )
                .o()
        );

        disposables.a(mapTypeSource.observeMapType()
                .j()
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .d((Consumer<Integer>) googleMap::a));
    }

    private void onDelayElapsed(Long aLong) {
        if (mapView != null) {
            mapView.hideSelection();
            mapView.showLoading();
        }
    }

    /**
     * Two or more selected markers are fitted into bounds with 100 px padding. Exactly one is
     * centred at zoom 14. With none, the camera stays where it is. The selected list is returned
     * unchanged.
     */
    private static List<MapScreenContract.LocationSource.MapLocation> zoomToMarkers(GoogleMap googleMap,
                                                                                    List<MapScreenContract.LocationSource.MapLocation> locations,
                                                                                    List<MapScreenContract.LocationSource.MapLocation> selectedMarkers) {
        if (selectedMarkers.size() > 1) {
            final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (MapScreenContract.LocationSource.MapLocation marker : selectedMarkers) {
                boundsBuilder.a(marker.getPosition());
            }

            googleMap.a(CameraUpdateFactory.a(boundsBuilder.a(), 100));
        } else if (!selectedMarkers.isEmpty()) {
            googleMap.a(CameraUpdateFactory.a(
                    selectedMarkers.get(0).getPosition(),
                    14.f));
        }

        return selectedMarkers;
    }

    @Override
    public void onMyLocationClicked() {
        // Fine and coarse permission must both be granted here. GoogleLocationView's request path
        // accepts either one. Without both, an error is shown only if a view is attached.
        if (ContextCompat.b(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.b(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A settings check that fails with a resolvable error opens the system dialog. Its
            // answer comes back through onActivityResult.
            disposables.a(locationView.checkLocationSettings().b());
            disposables.a(locationView.locationUpdates()
                    .j()
                    .a(AndroidSchedulers.a())
                    .d(this::moveToLocation)
            );
        } else if (mapView != null) {
            mapView.showError(context.getString(R.string.map_error_permission));
        }
    }

    /**
     * Uses zoom 14, the same as a single selected marker. Does nothing until the map is ready.
     */
    private void moveToLocation(Location location) {
        if (googleMap != null) {
            googleMap.b(CameraUpdateFactory.a(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    14.f
            ));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the location view can act on the settings dialog result. Then
        // permissions are checked again.
        locationView.onActivityResult(requestCode, resultCode, data);
        enableMyLocationIfGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        locationView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        enableMyLocationIfGranted();
    }

    private void enableMyLocationIfGranted() {
        if (googleMap != null &&
                ContextCompat.b(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.b(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //noinspection MissingPermission
            googleMap.a(true);
        }
    }
}
