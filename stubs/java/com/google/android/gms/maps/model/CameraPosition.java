/*
 * Stand-in for Google Play services maps, which no registry serves: a plain map that keeps the
 * markers and camera it is given and shows the markers' titles instead of drawing tiles.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
