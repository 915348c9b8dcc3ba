/*
 * Stand-in for Google Play services maps, which no registry serves: a plain map that keeps the
 * markers and camera it is given and shows the markers' titles instead of drawing tiles.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }
}
