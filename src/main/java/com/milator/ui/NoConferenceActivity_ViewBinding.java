/*
 * Wires the click handler of NoConferenceActivity: the constructor finds
 * milator_info_bubble_layout in the activity's decor view and sets a listener that calls
 * onBubbleClicked. unbind removes the listener, drops the references and throws if called a second
 * time.
 */
package com.milator.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milator.R;

public class NoConferenceActivity_ViewBinding implements Unbinder {
  private NoConferenceActivity target;

  private View milatorInfoBubbleLayout;

  @UiThread public NoConferenceActivity_ViewBinding(NoConferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public NoConferenceActivity_ViewBinding(final NoConferenceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is missing; the text names the method, for the error
    // message.
    view = Utils.findRequiredView(source, R.id.milator_info_bubble_layout, "method 'onBubbleClicked'");
    milatorInfoBubbleLayout = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBubbleClicked();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    // A null target marks the bindings as already cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    milatorInfoBubbleLayout.setOnClickListener(null);
    milatorInfoBubbleLayout = null;
  }
}
