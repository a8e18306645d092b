/*
 * Runs the Google map screen: it checks Play services when a view attaches, builds clustering when
 * the GoogleMap is ready, loads pins from the source into the ClusterManager, and keeps one
 * selected location across pin reloads. Calls go attach, then onMapReady; after that, every pin
 * list from the source updates the ClusterManager and locationsRelay, and the relay matches the
 * selection by id again. The selection lives both in selectedLocation and in the PinRenderer's
 * selected item, so select and deselect update both. detach drops the view, map and cluster
 * manager but keeps selectedLocation, so the next onMapReady hands it to the new renderer.
 */
package com.allenex.eventicious.ui.map.googlemap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.map.googlemap.MapContract.LocationSource;
import com.allenex.eventicious.ui.map.googlemap.MapContract.LocationSource.MapLocation;
import com.allenex.eventicious.ui.map.googlemap.MapContract.MapScreenPresenter;
import com.allenex.eventicious.ui.map.googlemap.MapContract.MapView;
import com.allenex.eventicious.ui.map.googlemap.MapContract.Navigator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class MapScreenPresenterImpl implements MapScreenPresenter {

    private final Context context;
    private final LocationSource source;
    private final Navigator navigator;

    private MapView view;
    private GoogleMap map;

    private ClusterManager<MapLocation> clusterManager;

    private MapLocation selectedLocation;

    /**
     * Starts with an empty list and keeps the latest pins; a new subscriber gets that value at
     * once, which is how restoreSelection runs as soon as onMapReady subscribes.
     */
    protected BehaviorRelay<List<MapLocation>> locationsRelay = BehaviorRelay.createDefault(Collections.<MapLocation>emptyList());

    private final CompositeDisposable disposables = new CompositeDisposable();

    public MapScreenPresenterImpl(final Context context,
            final LocationSource source,
            final Navigator navigator) {

        this.context = context;
        this.source = source;
        this.navigator = navigator;
    }

    @Override
    public void attach(final MapView view) {

        this.view = view;

        // The view is stored first, because checkPlayServices returns early without one.
        checkPlayServices();
    }

    @Override
    public void detach() {

        // clear rather than dispose keeps the container usable for the next onMapReady.
        disposables.clear();

        if (view != null) {
            view.release();
        }

        view = null;
        map = null;
        clusterManager = null;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        map = googleMap;

        // Removes markers and overlays left on this GoogleMap, since a new ClusterManager starts
        // with no record of them.
        map.clear();

        clusterManager = new ClusterManager<>(context, googleMap);

        final PinRenderer renderer = new PinRenderer(context,
                map,
                clusterManager,
                source.getFloor());

        // selectedLocation outlives detach, so the new renderer learns of it before any pins are
        // drawn.
        if (selectedLocation != null) {
            renderer.setSelectedItem(selectedLocation);
        }

        clusterManager.setRenderer(renderer);

        clusterManager.setOnClusterClickListener(this::onClusterClick);
        clusterManager.setOnClusterItemClickListener(this::onItemClick);

        googleMap.setOnMapClickListener(this::onMapTap);
        // The map's marker, camera-idle and info-window events go to the ClusterManager, which
        // reclusters when the camera stops and passes clicks to the cluster and item listeners
        // above; plain map taps bypass it.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);

        // Drops subscriptions from an earlier onMapReady, so a repeated call does not feed pins
        // twice.
        disposables.clear();

        disposables.add(locationsRelay.subscribe(this::restoreSelection));

        // Locations are fetched on the io scheduler but delivered on the main thread, where the
        // GoogleMap and ClusterManager must be used.
        disposables.add(source.getLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updatePins));
    }

    private boolean onClusterClick(final Cluster<MapLocation> cluster) {

        zoomToCluster(cluster);

        dismissSelection();

        // Returning true marks the click as handled, so the map's default marker handling does not
        // run; onItemClick does the same.
        return true;
    }

    private boolean onItemClick(final MapLocation location) {

        onLocationSelected(location);

        return true;
    }

    @Override
    public void onMapClick() {
    }

    private void onMapTap(final LatLng latLng) {
        dismissSelection();
    }

    /**
     * Example: with id 7 selected, a reload that contains id 7 selects the new object, so changed
     * text is shown; a reload without id 7 clears the view's selection while selectedLocation
     * keeps the old item.
     */
    private void restoreSelection(final List<MapLocation> locations) {

        final MapLocation location = findSelected(locations);

        if (location != null) {

            selectLocation(location);

            if (view != null) {
                view.showSelectedLocation(location);
            }

        } else if (view != null) {
            view.clearSelection();
        }
    }

    private void updatePins(final List<MapLocation> pins) {

        // Without a cluster manager the pins still reach the relay, so the list is there when the
        // selection is restored.
        if (clusterManager != null) {

            clusterManager.clearItems();

            clusterManager.addItems(pins);

            // cluster() redraws the markers after the items change; without it the map keeps
            // showing the old pins.
            clusterManager.cluster();
        }

        locationsRelay.accept(pins);
    }

    @Override
    public void onPanelStateChanged(final SlidingUpPanelLayout.PanelState panelState) {

        // A collapsed panel ends the selection; an expanded panel with a selection pans the map so
        // the pin stays visible above it.
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            deselectLocation();
        }

        if (selectedLocation != null && map != null && panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Moves the map center
            map.animateCamera(CameraUpdateFactory.newLatLng(getPanTarget(selectedLocation, map)));
        }
    }

    @Override
    public void onSessionsClicked() {
        // -1 marks a location with no sessions, which matches the button visibility set in
        // selectLocation.
        if (selectedLocation != null && selectedLocation.getSessionsId() != -1) {
            navigator.navigateToSessions(selectedLocation.getSessionsId());
        }
    }

    @Override
    public void onDirectionsClicked() {
        if (selectedLocation != null && selectedLocation.getPosition() != null) {
            navigator.navigateToDirections(selectedLocation.getPosition(), selectedLocation.getTitle());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 3772 is the request code given to getErrorDialog below, so this re-checks after the user
        // returns from resolving the Play services problem.
        if (requestCode == 3772) {
            checkPlayServices();
        }
    }

    private void checkPlayServices() {

        if (view == null) {
            return;
        }

        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        final int code = googleApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext());

        // Any result other than SUCCESS hides the map and the selection; resolvable errors get the
        // platform's dialog on the activity the tracker reports, and other errors show the error
        // text.
        if (code == ConnectionResult.SUCCESS) {
            view.showMap();
        } else {

            view.hideMap();
            view.hideSelection();

            if (googleApiAvailability.isUserResolvableError(code)) {

                final Dialog dialog = googleApiAvailability.getErrorDialog(AppServices.get(context).getActivityTracker()
                        .getCurrentActivity(), code, 3772);

                dialog.show();

            } else {
                view.showError(googleApiAvailability.getErrorString(code));
            }
        }
    }

    /**
     * Runs only for pin taps: it selects the pin, pans so the pin is not near an edge, then shows
     * its details.
     */
    private void onLocationSelected(final MapLocation location) {

        selectLocation(location);

        if (map != null) {

            // Moves the map center
            map.animateCamera(CameraUpdateFactory.newLatLng(getCenterTarget(location, map)));
        }

        if (view != null) {
            view.showSelectedLocation(location);
        }
    }

    private void zoomToCluster(final Cluster<MapLocation> cluster) {

        if (map == null) {
            return;
        }

        final LatLngBounds.Builder builder = LatLngBounds.builder();

        for (final ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        final LatLngBounds bounds = builder.build();

        // A padding of 100 pixels keeps the cluster's outer pins off the screen border.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    private void dismissSelection() {
        if (view != null) {
            view.clearSelection();
        }
    }

    /**
     * Matches by id, not by equals, so a pin whose text changed in a reload still counts as the
     * selected one.
     */
    private MapLocation findSelected(final List<MapLocation> locations) {

        if (selectedLocation == null) {
            return null;
        }

        for (final MapLocation item : locations) {

            if (item.getId() == selectedLocation.getId()) {
                return item;
            }
        }

        return null;
    }

    private void selectLocation(final MapLocation location) {

        // Without a cluster manager nothing changes, not even selectedLocation.
        if (clusterManager != null) {

            final PinRenderer pinRenderer = (PinRenderer) clusterManager.getRenderer();

            pinRenderer.setSelectedItem(location);

            // The previous marker is un-highlighted only when the id differs; reselecting the same
            // pin just highlights it again.
            if (selectedLocation != null && selectedLocation.getId() != location.getId()) {

                final Marker previousMarker = pinRenderer.getMarker(selectedLocation);
                if (previousMarker != null) {
                    pinRenderer.updateMarkerSelection(previousMarker,
                            selectedLocation,
                            false);
                }
            }

            selectedLocation = location;

            if (view != null) {
                view.setSessionsButtonVisible(selectedLocation.getSessionsId() != -1);
            }

            // getMarker can return null when no marker is drawn for the pin, and the highlight is
            // skipped then.
            final Marker selectedMarker = pinRenderer.getMarker(selectedLocation);
            if (selectedMarker != null) {
                pinRenderer.updateMarkerSelection(selectedMarker,
                        selectedLocation,
                        true);
            }
        }
    }

    private void deselectLocation() {

        if (clusterManager != null) {

            final PinRenderer pinRenderer = (PinRenderer) clusterManager.getRenderer();
            // Clears the renderer's selected item even when selectedLocation is already null.
            pinRenderer.clearSelection();

            if (selectedLocation != null) {

                final Marker marker = pinRenderer.getMarker(selectedLocation);
                if (marker != null) {
                    pinRenderer.updateMarkerSelection(marker,
                            selectedLocation,
                            false);
                }

                selectedLocation = null;

                if (view != null) {
                    view.setSessionsButtonVisible(false);
                }
            }
        }
    }

    // Shifts the camera so that a pin near the screen edges ends up in the visible area.
    private LatLng getCenterTarget(final MapLocation location, final GoogleMap map) {

        final int width = context.getResources().getDisplayMetrics().widthPixels;
        final int height = context.getResources().getDisplayMetrics().heightPixels;
        final Projection projection = map.getProjection();
        final Point p = projection.toScreenLocation(location.getPosition());

        final float coefX = p.x / (float) width;
        final float coefY = p.y / (float) height;

        // Example on a 1000×2000 screen: a pin at x 50 has coefX 0.05, so the center moves 100 px
        // left and the pin ends at x 150; pins between 9% and 91% of the width keep their x.
        final int offsetX = coefX <= 0.09f ? (int) (0 - 0.1f * width) : coefX >= 0.91f ?
                (int) (0 + 0.1f * width) : 0;

        // Each vertical offset reduces to p.y minus 0.25 or 0.65 of the height, so a pin above the
        // 25% line lands on it and one below the 65% line lands on that; for example, y 200 on a
        // 2000 px screen gives -300 and the pin ends at y 500.
        final int offsetHeightTop = coefY < 0.25f ? (int) (p.y - 0.25f / coefY * p.y) : 0;
        final int offsetHeightBottom = coefY > 0.65f ? (int) (p.y - 0.65f / coefY * p.y) : 0;

        // The offsets are added to the current center in screen pixels and turned back into a
        // LatLng, so the camera moves by exactly those pixels.
        final Point mapCenter = projection.toScreenLocation(map.getCameraPosition().target);
        final Point targetPoint = new Point(mapCenter.x + offsetX,
                mapCenter.y + offsetHeightTop + offsetHeightBottom);

        return projection.fromScreenLocation(targetPoint);
    }

    // Shifts the camera so that the pin stays above the expanded panel.
    private LatLng getPanTarget(final MapLocation location, final GoogleMap map) {

        final int height = context.getResources().getDisplayMetrics().heightPixels;
        final Projection projection = map.getProjection();
        final Point p = projection.toScreenLocation(location.getPosition());

        final float coefY = p.y / (float) height;

        // Reduces to p.y minus 22% of the height: on a 2000 px screen a pin at y 1000 moves the
        // center down 560 px so the pin sits at y 440, and pins already above the 22% line leave
        // the camera where it is.
        final int offsetHeightTop = coefY > 0.22f ? (int) (p.y - 0.22f / coefY * p.y) : 0;
        final Point mapCenter = projection.toScreenLocation(map.getCameraPosition().target);
        final Point targetPoint = new Point(mapCenter.x, mapCenter.y + offsetHeightTop);

        return projection.fromScreenLocation(targetPoint);
    }

}
