/*
 * Attaches a click listener to the bubble layout that calls onBubbleClicked on the fragment, and
 * keeps that view so unbind can remove the listener. unbind clears target first, so a second call
 * throws.
 */
package com.milator.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milator.R;

public class MilatorInfoFragment_ViewBinding implements Unbinder {
  private MilatorInfoFragment target;

  private View view2131230786;

  @UiThread
  public MilatorInfoFragment_ViewBinding(final MilatorInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.milator_info_bubble_layout, "method 'onBubbleClicked'");
    view2131230786 = view;
    // Debounced, so a fast double tap opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBubbleClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230786.setOnClickListener(null);
    view2131230786 = null;
  }
}
