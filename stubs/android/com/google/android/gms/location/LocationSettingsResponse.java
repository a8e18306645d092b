/*
 * Stand-in for Play services' LocationSettingsResponse: which location providers are on.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    /**
     * Play services keeps these flags in LocationSettingsStates instead.
     */
    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsResponse(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }
}
