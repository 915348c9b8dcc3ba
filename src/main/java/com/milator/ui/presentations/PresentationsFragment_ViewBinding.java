/*
 * Binds the presentations screen's views into the fragment's fields and wires its two day arrows
 * to the fragment's click methods, with unbind undoing both. The constructor looks up each view by
 * id under the given root view and fails if one is missing or of the wrong type. It keeps the two
 * arrow views so their listeners can be removed later. Each binding can be unbound once, since
 * unbind clears the target first and throws on a later call.
 */
package com.milator.ui.presentations;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milator.R;
import com.milator.ui.view.SpinnerView;

public class PresentationsFragment_ViewBinding implements Unbinder {
    private PresentationsFragment target;

    /**
     * Held only so unbind can detach the left-arrow listener; the right-arrow view below is kept
     * the same way.
     */
    private View view2131230943;
    private View view2131230945;

    @UiThread
    public PresentationsFragment_ViewBinding(final PresentationsFragment target, View source) {
        this.target = target;

        View view;
        target.programListRv = Utils.findRequiredViewAsType(source, R.id.programs_listRv, "field 'programListRv'", RecyclerView.class);
        target.roomSpinner = Utils.findRequiredViewAsType(source, R.id.presentations_typeSpinner, "field 'roomSpinner'", SpinnerView.class);
        target.dayName = Utils.findRequiredViewAsType(source, R.id.presentations_dayName, "field 'dayName'", TextView.class);
        target.dayDate = Utils.findRequiredViewAsType(source, R.id.presentations_dayDate, "field 'dayDate'", TextView.class);
        view = Utils.findRequiredView(source, R.id.presentations_dayLeftArrowIv, "field 'dayLeftArrowIv' and method 'onLeftArrowClicked'");
        target.dayLeftArrowIv = Utils.castView(view, R.id.presentations_dayLeftArrowIv, "field 'dayLeftArrowIv'", ImageView.class);
        view2131230943 = view;
        // ButterKnife's debouncing listener ignores clicks that follow too closely on one another,
        // so a quick double tap does not call onLeftArrowClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftArrowClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.presentations_dayRightArrowIv, "field 'dayRightArrowIv' and method 'onRightArrowClicked'");
        target.dayRightArrowIv = Utils.castView(view, R.id.presentations_dayRightArrowIv, "field 'dayRightArrowIv'", ImageView.class);
        view2131230945 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightArrowClicked();
            }
        });
        target.dateContainer = Utils.findRequiredViewAsType(source, R.id.presentations_date_container, "field 'dateContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PresentationsFragment target = this.target;
        // A second call throws here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.programListRv = null;
        target.roomSpinner = null;
        target.dayName = null;
        target.dayDate = null;
        target.dayLeftArrowIv = null;
        target.dayRightArrowIv = null;
        target.dateContainer = null;

        // Removing the listeners drops the anonymous classes, which reach the fragment through the
        // captured target.
        view2131230943.setOnClickListener(null);
        view2131230943 = null;
        view2131230945.setOnClickListener(null);
        view2131230945 = null;
    }
}
