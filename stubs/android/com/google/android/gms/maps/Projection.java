/*
 * Stand-in for Google Maps' Projection: Web Mercator between coordinates and the map view's pixels
 * for the camera position it was made at (256 dp world at zoom 0, the camera target at the centre
 * of the area inside the map padding).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    static final double TILE_DP = 256;

    private final CameraPosition camera;
    private final double scale;
    private final double centerX;
    private final double centerY;

    Projection(GoogleMap map) {
        camera = map.getCameraPosition();
        scale = TILE_DP * map.getDensity() * Math.pow(2, camera.zoom);
        final int[] padding = map.getPadding();
        centerX = (padding[0] + map.getViewWidth() - padding[2]) / 2.0;
        centerY = (padding[1] + map.getViewHeight() - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        final double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale + centerX;
        final double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale + centerY;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(worldX(camera.target.longitude) + (point.x - centerX) / scale,
                worldY(camera.target.latitude) + (point.y - centerY) / scale);
    }

    /** 0..1 from the west edge (longitude -180). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from the north edge (latitude ~85). */
    static double worldY(double latitude) {
        final double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        final double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}
