/*
 * Stand-in for Google Play services maps, which no registry serves: a plain map that keeps the
 * markers and camera it is given and shows the markers' titles instead of drawing tiles.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
