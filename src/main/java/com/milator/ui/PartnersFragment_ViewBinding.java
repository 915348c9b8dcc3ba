/*
 * Finds the RecyclerView with id partners_listRv in the inflated view and assigns it to the
 * fragment's partnersRv field. unbind clears that field and the stored target; a second unbind
 * throws IllegalStateException.
 */
package com.milator.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milator.R;

public class PartnersFragment_ViewBinding implements Unbinder {
  private PartnersFragment target;

  @UiThread
  public PartnersFragment_ViewBinding(PartnersFragment target, View source) {
    this.target = target;

    target.partnersRv = Utils.findRequiredViewAsType(source, R.id.partners_listRv, "field 'partnersRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PartnersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.partnersRv = null;
  }
}
