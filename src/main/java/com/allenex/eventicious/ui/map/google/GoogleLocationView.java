/*
 * Gets one device location for the map and publishes it through a relay that replays the latest
 * value to new subscribers. The flow starts at requestLocationPermission. Without fine or coarse
 * permission it asks the system, and the answer comes back through onRequestPermissionsResult.
 * With permission it goes straight to a settings check. That check emits true or false, and on a
 * resolvable failure it also opens the system dialog, whose outcome comes back through
 * onActivityResult. Once settings pass, the last known location is read, with one live update as
 * the fallback when it is null.
 */
package com.allenex.eventicious.ui.map.google;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class GoogleLocationView implements MapContract.LocationView {
    /**
     * Both result callbacks match on these codes. Any other result arriving with the same code
     * would also start a location fetch.
     */
    private static final int REQUEST_PERMISSION = 1000;
    private static final int RESOLVE_SETTINGS_REQUEST = 1001;

    private final Activity activity;
    private final LocationRequest locationRequest;
    private final FusedLocationProviderClient locationClient;
    private final SettingsClient settingsClient;

    /**
     * The relay never terminates and replays its most recent location to each new subscriber. A
     * subscriber that arrives after a fix, such as the presenter's my-location click, still gets
     * that fix.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<Location> locationRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    GoogleLocationView(Activity activity) {
        this.activity = activity;
        settingsClient = LocationServices.getSettingsClient(activity);

        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        // The same request drives both the settings check and the live fallback updates: a 10 s
        // interval, 5 s at the fastest, high accuracy. Settings pass only when they can satisfy
        // these values.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public Observable<Location> locationUpdates() {
        return locationRelay;
    }

    @Override
    public void requestLocationPermission() {
        // Either permission is enough to skip the request here and to fetch a location.
        final boolean permissionGranted = ActivityCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED;

        if (!permissionGranted) {
            // The outcome reaches onRequestPermissionsResult only if the hosting activity forwards
            // it here.
            ActivityCompat.requestPermissions(activity,
                    new String[] { ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION },
                    REQUEST_PERMISSION);
        } else {
            fetchLocationWithSettings();
        }
    }

    @Override
    public Single<Boolean> checkLocationSettings() {
        // Single.create defers the settings call until subscription, so each subscription runs a
        // fresh check.
        return Single.create(this::checkSettings);
    }

    private void checkSettings(SingleEmitter<Boolean> emitter) {
        // The settings client is asked whether device settings meet locationRequest; its success
        // and failure listeners each complete the emitter exactly once.
        settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
                .addOnSuccessListener((OnSuccessListener<LocationSettingsResponse>) response -> emitSatisfied(emitter, response))
                .addOnFailureListener((OnFailureListener) e -> onSettingsFailed(emitter, e))
        ;
    }

    private static void emitSatisfied(SingleEmitter<Boolean> emitter, LocationSettingsResponse response) {
        emitter.onSuccess(true);
    }

    private void onSettingsFailed(SingleEmitter<Boolean> accepted, Exception e) {
        // False is emitted before the dialog is shown, so subscribers see the failure at once. If
        // the user then fixes the settings, onActivityResult starts a new check rather than
        // completing this one.
        accepted.onSuccess(false);
        if (e instanceof ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                ResolvableApiException resolvable = (ResolvableApiException) e;
                resolvable.startResolutionForResult(activity, RESOLVE_SETTINGS_REQUEST);
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }

    @SuppressLint("CheckResult")
    private void fetchLocationWithSettings() {
        // The check result is delivered on the main thread, where the last-location fetch begins.
        checkLocationSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::fetchLocationIfEnabled);
    }

    private void fetchLocationIfEnabled(Boolean enabled) {
        if (enabled) {
            fetchLastLocation();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result except cancel reruns the whole settings check rather than fetching directly,
        // so the location is read only after settings are confirmed.
        if (requestCode == RESOLVE_SETTINGS_REQUEST && resultCode != Activity.RESULT_CANCELED) {
            fetchLocationWithSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This runs whatever the grant outcome. If permission was denied, fetchLastLocation's own
        // check stops before any location call.
        if (requestCode == REQUEST_PERMISSION) {
            fetchLocationWithSettings();
        }
    }

    private void fetchLastLocation() {
        if (activity == null) {
            return;
        }

        // Fine or coarse permission is enough, as in requestLocationPermission. Without either,
        // nothing is emitted.
        final boolean permissionGranted = ActivityCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED;
        if (permissionGranted) {
            // getLastLocation can succeed with a null location when none is cached; emitLocation
            // handles that case.
            locationClient.getLastLocation().addOnSuccessListener((OnSuccessListener<Location>) this::emitLocation);
        }
    }

    private void emitLocation(Location location) {
        if (location != null) {
            locationRelay.accept(location);
        } else {
            // Fallback for no cached location: a live request whose callback runs on the main
            // looper and handles only the first result.
            locationClient.requestLocationUpdates(locationRequest,
                    new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                            // The callback removes itself before reading the result, so exactly
                            // one update is handled even when that result holds no location.
                            locationClient.removeLocationUpdates(this);
                            final Location location = locationResult.getLastLocation();
                            if (location != null) {
                                locationRelay.accept(location);
                            }
                        }
                    },
                    Looper.getMainLooper());
        }
    }
}
