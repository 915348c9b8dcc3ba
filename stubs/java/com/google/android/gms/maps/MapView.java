/*
 * Stand-in for Google Play services maps, which no registry serves: a plain map that keeps the
 * markers and camera it is given and shows the markers' titles instead of drawing tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class MapView extends LinearLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The map is ready once the view has handled the calls already queued.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Shows one row a marker, title and snippet; tapping a row is tapping its info window.
     */
    void showMarkers(final GoogleMap map) {
        removeAllViews();
        for (final Marker marker : map.getMarkers()) {
            TextView row = new TextView(getContext());
            row.setPadding(24, 24, 24, 24);
            row.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.onInfoWindowClick(marker);
                }
            });
            addView(row);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
