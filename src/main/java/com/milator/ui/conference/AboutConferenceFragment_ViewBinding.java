/*
 * Connects an AboutConferenceFragment to its inflated layout. The constructor looks up each
 * annotated view by id, assigns it to the fragment's fields and wires the link row's click to
 * onLinkClicked; unbind reverses all of this. The fragment keeps the instance as its Unbinder and
 * calls unbind from onDestroyView.
 */
package com.milator.ui.conference;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milator.R;

public class AboutConferenceFragment_ViewBinding implements Unbinder {
  private AboutConferenceFragment target;

  /**
   * Kept only so unbind can detach the click listener from the link row.
   */
  private View view2131230733;

  @UiThread
  public AboutConferenceFragment_ViewBinding(final AboutConferenceFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, if the id is missing from source or the view
    // has another class.
    target.eventNameTv = Utils.findRequiredViewAsType(source, R.id.aboutconference_conferenceNameTv, "field 'eventNameTv'", TextView.class);
    target.organizerLinkTv = Utils.findRequiredViewAsType(source, R.id.aboutconference_organizerLinkTv, "field 'organizerLinkTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.aboutconference_descriptionTv, "field 'descriptionTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.aboutconference_dateTv, "field 'dateTv'", TextView.class);
    target.countryTownTv = Utils.findRequiredViewAsType(source, R.id.aboutconference_placeCountryTownTv, "field 'countryTownTv'", TextView.class);
    target.nameOfPlaceTv = Utils.findRequiredViewAsType(source, R.id.aboutconference_placeNameTv, "field 'nameOfPlaceTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.aboutconference_linkLl, "field 'linkLayout' and method 'onLinkClicked'");
    target.linkLayout = Utils.castView(view, R.id.aboutconference_linkLl, "field 'linkLayout'", RelativeLayout.class);
    view2131230733 = view;
    // The debouncing listener filters rapid repeated clicks, so one tap runs onLinkClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkClicked();
      }
    });
    target.dataContainer = Utils.findRequiredViewAsType(source, R.id.aboutconference_data_container, "field 'dataContainer'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutConferenceFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventNameTv = null;
    target.organizerLinkTv = null;
    target.descriptionTv = null;
    target.dateTv = null;
    target.countryTownTv = null;
    target.nameOfPlaceTv = null;
    target.linkLayout = null;
    target.dataContainer = null;

    view2131230733.setOnClickListener(null);
    view2131230733 = null;
  }
}
