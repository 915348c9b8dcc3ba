/*
 * Connects FavouritesSettingsFragment to its inflated layout: the constructor looks up the four
 * check boxes into the fragment's fields and attaches click listeners to the four option rows that
 * call the matching handlers. The row views are kept in fields so unbind can detach their
 * listeners and drop every reference, after which the fragment's check box fields stay null until
 * the next bind.
 */
package com.milator.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milator.R;

public class FavouritesSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private FavouritesSettingsFragment target;

  private View view2131230841;

  private View view2131230839;

  private View view2131230843;

  private View view2131230837;

  @UiThread
  public FavouritesSettingsFragment_ViewBinding(final FavouritesSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from source or the view is not a CheckBox;
    // the quoted text names the field in that error.
    target.neverCb = Utils.findRequiredViewAsType(source, R.id.favourites_settings_neverRb, "field 'neverCb'", CheckBox.class);
    target.fiveMinutesCb = Utils.findRequiredViewAsType(source, R.id.favourites_settings_fiveMinutesRb, "field 'fiveMinutesCb'", CheckBox.class);
    target.tenMinutesCb = Utils.findRequiredViewAsType(source, R.id.favourites_settings_tenMinutesRb, "field 'tenMinutesCb'", CheckBox.class);
    target.fifteenMinutesCb = Utils.findRequiredViewAsType(source, R.id.favourites_settings_fifteenMinutesRb, "field 'fifteenMinutesCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.favourites_settings_neverRl, "method 'onNeverClicked'");
    view2131230841 = view;
    // DebouncingOnClickListener ignores a further click until the previous one has been processed,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNeverClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favourites_settings_fiveMinutesRl, "method 'onFiveClicked'");
    view2131230839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFiveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favourites_settings_tenMinutesRl, "method 'onTenClicked'");
    view2131230843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favourites_settings_fifteenMinutesRl, "method 'onFifteenClicked'");
    view2131230837 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFifteenClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouritesSettingsFragment target = this.target;
    // A second unbind throws instead of passing silently; target is cleared before the fields so
    // this check catches it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.neverCb = null;
    target.fiveMinutesCb = null;
    target.tenMinutesCb = null;
    target.fifteenMinutesCb = null;

    // Listeners are removed so the rows keep no reference to the fragment after unbinding.
    view2131230841.setOnClickListener(null);
    view2131230841 = null;
    view2131230839.setOnClickListener(null);
    view2131230839 = null;
    view2131230843.setOnClickListener(null);
    view2131230843 = null;
    view2131230837.setOnClickListener(null);
    view2131230837 = null;
  }
}
