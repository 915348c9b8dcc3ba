/*
 * Stand-in for Google Play services maps, which no registry serves: a plain map that keeps the
 * markers and camera it is given and shows the markers' titles instead of drawing tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
