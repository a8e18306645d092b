/*
 * Stand-in for Google Maps' GroundOverlay: an overlay the map holds until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> owner;
    private final GroundOverlayOptions options;

    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.options = options;
    }

    /**
     * remove() here only drops the overlay from the owner list it was built with, while Play
     * services' GroundOverlay takes it off the map.
     */
    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return options.getLocation();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public float getHeight() {
        return options.getHeight();
    }

    public BitmapDescriptor getImage() {
        return options.getImage();
    }
}
