/*
 * Base for sectioned list adapters with a pinned header. getView takes the row from the subclass's
 * getAmazingView, then asks bindSectionHeader to show the inline header only on each section's
 * first row. On every scroll it tells a ProgramListView to reconfigure its floating header, and
 * getPinnedHeaderState says whether that header is hidden, shown or pushed up.
 */
package com.milator.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.milator.ui.view.ProgramListView;

public abstract class AbstractProgramAdapter extends BaseAdapter implements SectionIndexer,
        AbsListView.OnScrollListener {


    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Example with sections of sizes 3 and 2: position 2 is in section 0 and the next section
     * starts at 3, so 2 == 3 - 1 gives PUSHED_UP; position 1 gives VISIBLE.
     */
    public int getPinnedHeaderState(int position) {
        // Header (negative values will always be hidden)
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        // Next section header
        final int section = getSectionForPosition(position);
        final int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        // Current section header
        return PINNED_HEADER_VISIBLE;
    }

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof ProgramListView) {
            ((ProgramListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);

        final int section = getSectionForPosition(position);
        // A row is a section's first row exactly when that section's start position equals the
        // row's position.
        final boolean displaySectionHeader = getPositionForSection(section) == position;
        bindSectionHeader(view, position, displaySectionHeader);
        return view;
    }


    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);
}
