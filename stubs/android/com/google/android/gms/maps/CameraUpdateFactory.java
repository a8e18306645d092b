/*
 * Stand-in for Google Maps' CameraUpdateFactory (the factories the app calls).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> {
            final CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom, 0f, 0f));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the map less the padding on
     * each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            // A padded area of zero or negative width or height still counts as one pixel here, so
            // a zoom is always found, while Google Maps throws IllegalStateException for this
            // overload until the map has been laid out and has a size.
            final double width = Math.max(1, map.areaWidth() - 2 * padding);
            final double height = Math.max(1, map.areaHeight() - 2 * padding);
            final double dx = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
            final double dy = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
            final double tile = Projection.TILE_DP * map.getDensity();
            double zoom = GoogleMap.MAX_ZOOM;
            if (dx > 0 || dy > 0) {
                zoom = Math.log(Math.min(dx > 0 ? width / (dx * tile) : Double.MAX_VALUE,
                        dy > 0 ? height / (dy * tile) : Double.MAX_VALUE)) / Math.log(2);
            }
            final LatLng center = Projection.fromWorld(
                    (Projection.worldX(bounds.southwest.longitude) + Projection.worldX(bounds.northeast.longitude)) / 2,
                    (Projection.worldY(bounds.southwest.latitude) + Projection.worldY(bounds.northeast.latitude)) / 2);
            return new CameraPosition(center, (float) zoom, 0f, 0f);
        });
    }
}
