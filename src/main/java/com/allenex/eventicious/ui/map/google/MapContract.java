/*
 * Contracts for the global map. The type source adds a map-type stream to the location source. The
 * presenter adds the my-location click. The location view offers a location stream, a permission
 * request and a settings check, and takes activity and permission results.
 */
package com.allenex.eventicious.ui.map.google;

import android.location.Location;

import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.map.googlemap.MapScreenContract;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface MapContract {
    interface MapTypeSource extends MapScreenContract.LocationSource {
        Observable<Integer> observeMapType();
    }

    interface MapPresenter extends ActivityResults.PermissionResultHandler, MapScreenContract.MapScreenPresenter {
        void onMyLocationClicked();
    }

    interface LocationView extends ActivityResults.ActivityCallbacks, ActivityResults.PermissionResultHandler {
        Observable<Location> locationUpdates();

        void requestLocationPermission();

        Single<Boolean> checkLocationSettings();
    }
}
