/*
 * Binds the detail fragment's eleven view fields to the views with matching ids in the inflated
 * layout. Each lookup is required and checked against its expected type, so the fragment's layout
 * must contain all of these ids. unbind nulls every field and the stored target, so the fragment
 * holds no views after onDestroyView; calling unbind again throws IllegalStateException.
 */
package com.milator.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milator.R;
import com.milator.ui.view.ProgramListView;

public class PresentationDetailFragment_ViewBinding implements Unbinder {
  private PresentationDetailFragment target;

  @UiThread
  public PresentationDetailFragment_ViewBinding(PresentationDetailFragment target, View source) {
    this.target = target;

    // The quoted field name is only used to describe which view failed when a lookup does not find
    // it or finds the wrong type.
    target.favouritesBtn = Utils.findRequiredViewAsType(source, R.id.presentation_detail_favouriteBtn, "field 'favouritesBtn'", Button.class);
    target.rateNowBt = Utils.findRequiredViewAsType(source, R.id.presentation_detail_rateNowBt, "field 'rateNowBt'", Button.class);
    target.hintCloseRl = Utils.findRequiredViewAsType(source, R.id.presentation_detail_closeBt, "field 'hintCloseRl'", RelativeLayout.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.presentation_detail_nameTv, "field 'nameTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.presentation_detail_descriptionTv, "field 'descriptionTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.presentation_detail_timeTv, "field 'timeTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.presentation_detail_typeTv, "field 'typeTv'", TextView.class);
    target.expertsListView = Utils.findRequiredViewAsType(source, R.id.presentation_detail_expertListView, "field 'expertsListView'", ProgramListView.class);
    target.expertTitleLl = Utils.findRequiredViewAsType(source, R.id.presentation_detail_expertTitleLayout, "field 'expertTitleLl'", LinearLayout.class);
    target.favouritesRootLl = Utils.findRequiredViewAsType(source, R.id.presentation_detail_favouritesRootLl, "field 'favouritesRootLl'", LinearLayout.class);
    target.rateNowRootLl = Utils.findRequiredViewAsType(source, R.id.presentation_detail_rateNowRootLl, "field 'rateNowRootLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresentationDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are reset, so any later unbind fails fast instead of
    // running twice.
    this.target = null;

    // Every field set in the constructor is reset here; a field added to one list must also be
    // added to the other.
    target.favouritesBtn = null;
    target.rateNowBt = null;
    target.hintCloseRl = null;
    target.nameTv = null;
    target.descriptionTv = null;
    target.timeTv = null;
    target.typeTv = null;
    target.expertsListView = null;
    target.expertTitleLl = null;
    target.favouritesRootLl = null;
    target.rateNowRootLl = null;
  }
}
