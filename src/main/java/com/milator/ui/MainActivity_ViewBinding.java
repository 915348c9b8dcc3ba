/*
 * Sets MainActivity.isTablet from the R.bool.isTablet resource when ButterKnife.bind runs in
 * onCreate. The view-based constructor reads the same value through the view's context. No views
 * are bound, so unbind has nothing to release.
 */
package com.milator.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.milator.R;

public class MainActivity_ViewBinding implements Unbinder {
  @UiThread public MainActivity_ViewBinding(MainActivity target) {
    this(target, target);
  }

  @UiThread @Deprecated public MainActivity_ViewBinding(MainActivity target, View source) {
    this(target, source.getContext());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, Context context) {
    target.isTablet = context.getResources().getBoolean(R.bool.isTablet);
  }

  @Override @CallSuper public void unbind() {
  }
}
