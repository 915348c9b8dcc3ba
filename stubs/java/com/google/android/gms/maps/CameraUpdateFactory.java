/*
 * Stand-in for Google Play services maps, which no registry serves: a plain map that keeps the
 * markers and camera it is given and shows the markers' titles instead of drawing tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21f;
    private static final int TILE_SIZE = 256;

    private CameraUpdateFactory() {
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the given pixel area,
     * in the map's Web Mercator tiles.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
                double zoomX = log2((width - 2.0 * padding) * 360 / (TILE_SIZE * lngSpan));
                double zoomY = log2((height - 2.0 * padding) * 360 / (TILE_SIZE * latSpan));
                float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
                LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                return new CameraPosition(centre, zoom);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.toDegrees(0.5 * Math.log((1 + sin) / (1 - sin)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
