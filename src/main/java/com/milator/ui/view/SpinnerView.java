package com.milator.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that tells its listener when its drop-down opens and when it closes again, which is
 * when the spinner's window gets the focus back.
 */
public class SpinnerView extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener listener;
    private boolean isOpen = false;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        isOpen = true;
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (isOpen && hasWindowFocus) {
            isOpen = false;
            if (listener != null) {
                listener.onSpinnerClosed();
            }
        }
    }
}
