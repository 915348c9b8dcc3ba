/*
 * Connects the views of one partner row holder to its fields, and later clears those references.
 * The constructor looks up each view by id in the given source view. unbind sets every field back
 * to null so the holder no longer points at the views.
 */
package com.milator.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milator.R;

public class PartnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PartnerAdapter.ViewHolder target;

  @UiThread
  public PartnerAdapter$ViewHolder_ViewBinding(PartnerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.sectionHeaderLl = Utils.findRequiredViewAsType(source, R.id.view_partner_sectionHeaderLl, "field 'sectionHeaderLl'", LinearLayout.class);
    target.sectionHeaderTv = Utils.findRequiredViewAsType(source, R.id.view_partner_NameTv, "field 'sectionHeaderTv'", TextView.class);
    target.sponsorOneIv = Utils.findRequiredViewAsType(source, R.id.image_oneIv, "field 'sponsorOneIv'", ImageView.class);
    // The second sponsor image is looked up as optional, so a layout without it leaves the field
    // null instead of failing. The adapter checks for that null before using the field.
    target.sponsorTwoIv = Utils.findOptionalViewAsType(source, R.id.image_twoIv, "field 'sponsorTwoIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PartnerAdapter.ViewHolder target = this.target;
    // A second call to unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionHeaderLl = null;
    target.sectionHeaderTv = null;
    target.sponsorOneIv = null;
    target.sponsorTwoIv = null;
  }
}
