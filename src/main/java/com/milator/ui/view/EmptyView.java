package com.milator.ui.view;

import android.view.View;
import android.widget.TextView;

import com.milator.R;

/**
 * Shows or hides the message of a screen's empty view (layout view_empty). A screen whose view
 * is already gone is left alone.
 */
public class EmptyView {

    public static void showEmptyView(View root, int messageRes) {
        if (root != null) {
            TextView emptyView = (TextView) root.findViewById(R.id.empty_view);
            emptyView.setText(messageRes);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideEmptyView(View root) {
        if (root != null) {
            root.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }
}
