/*
 * Draws one extra header view over the top of a list whose adapter is an AbstractProgramAdapter.
 * setAdapter inflates that header and makes the adapter the scroll listener. onMeasure sizes the
 * header, and onLayout places it and configures it for the first visible row. The adapter decides
 * for each position whether the header is hidden, fully shown or pushed up, and
 * configurePinnedHeader fills it. dispatchDraw paints it only while isHeaderVisible is set.
 */
package com.milator.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milator.R;
import com.milator.adapter.AbstractProgramAdapter;

/**
 * A sectioned list that keeps the current section's header pinned at its top. The adapter, an
 * AbstractProgramAdapter, listens to the scrolling and calls configureHeaderView; the next
 * section's header pushes the pinned one up.
 */
public class ProgramListView extends ListView {

    private AbstractProgramAdapter adapter;
    private View headerView;
    private boolean isHeaderVisible;
    private int headerWidth;
    private int headerHeight;

    public ProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a program adapter creates headerView; until one is set, configureHeaderView,
        // onMeasure and onLayout skip the header.
        if (adapter instanceof AbstractProgramAdapter) {
            this.adapter = (AbstractProgramAdapter) adapter;
            setOnScrollListener(this.adapter);
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_section_header, this, false);
            // Runs onMeasure and onLayout again so that the new header gets a size before it is
            // drawn.
            requestLayout();
        }
    }

    public void configureHeaderView(int position) {
        if (headerView == null || adapter == null) {
            return;
        }

        switch (adapter.getPinnedHeaderState(position)) {
            case AbstractProgramAdapter.PINNED_HEADER_GONE:
                isHeaderVisible = false;
                break;

            case AbstractProgramAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(headerView, position, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                isHeaderVisible = true;
                break;

            case AbstractProgramAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : headerHeight;
                // y is how far the header slides above the top. With headerHeight 60 and the first
                // row's bottom at 40, y is -20; with the bottom at 60 or lower, y stays 0.
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                // The header fades as it slides: in that example 255 * (60 - 20) / 60 = 170. An
                // unmeasured header, height 0, is drawn opaque and avoids a division by zero.
                int alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
                adapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                isHeaderVisible = true;
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isHeaderVisible) {
            // The header is not a child of the list, because it was inflated without being
            // attached. drawChild paints it by hand, after the rows, so it lies on top of them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
