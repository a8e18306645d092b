/*
 * Stand-in for android-maps-utils' SphericalUtil (its builds need play-services-maps, which isn't
 * served for the support library): great-circle geometry on a sphere of the earth's mean radius.
 */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalUtil {

    static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /** The point reached by going distance meters from from, heading degrees clockwise from north. */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        final double angle = distance / EARTH_RADIUS;
        final double bearing = Math.toRadians(heading);
        final double lat = Math.toRadians(from.latitude);
        final double lng = Math.toRadians(from.longitude);
        final double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(bearing);
        final double dLng = Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat),
                Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(lng + dLng));
    }
}
