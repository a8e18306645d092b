/*
 * Stand-in for Play services' SettingsClient: location settings are met when the GPS or the
 * network provider is on; otherwise the failure can be resolved on the system location settings
 * screen.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return Tasks.forResult(new LocationSettingsResponse(gps, network));
        }
        return Tasks.forException(new ResolvableApiException(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), "Location providers are off"));
    }
}
