/*
 * Writes the layout's MapView into the LocationFragment in the constructor, and drops that
 * reference in unbind, which may run only once.
 */
package com.milator.ui.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.milator.R;

/**
 * Fills mapView from the inflated layout and clears it again on unbind.
 */
public class LocationFragment_ViewBinding implements Unbinder {
  private LocationFragment target;

  @UiThread
  public LocationFragment_ViewBinding(LocationFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view has this id or the view is not a MapView, so a
    // wrong layout fails here at bind time.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
  }
}
