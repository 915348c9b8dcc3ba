/*
 * Supplies a fixed six-entry navigation drawer list. Each entry pairs a label from the
 * drawer_text_array resource with a fixed icon. The static selectedItem is shared by every
 * instance and read in getView to highlight the matching row. It starts at -1, so no row is
 * highlighted until it is set, and a change shows only when rows are bound again.
 */
package com.milator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milator.R;
import com.milator.bo.DrawerItem;

public class SlideMenuAdapter extends BaseAdapter {
    /**
     * Static, so it is shared across all adapter instances; -1 matches no position.
     */
    public static int selectedItem = -1;

    private final DrawerItem[] drawerItems;


    public SlideMenuAdapter(Context context) {

        // The array must hold at least six strings, or the lookups below throw
        // ArrayIndexOutOfBoundsException.
        String[] strings = context.getResources().getStringArray(R.array.drawer_text_array);
        drawerItems = new DrawerItem[6];
        drawerItems[0] = new DrawerItem(strings[0], R.drawable.ic_star_filled_grey_20dp);
        drawerItems[1] = new DrawerItem(strings[1], R.drawable.ic_calendar);
        drawerItems[2] = new DrawerItem(strings[2], R.drawable.ic_experts);
        drawerItems[3] = new DrawerItem(strings[3], R.drawable.ic_location);
        drawerItems[4] = new DrawerItem(strings[4], R.drawable.ic_note);
        drawerItems[5] = new DrawerItem(strings[5], R.drawable.ic_award);


    }

    @Override
    public int getCount() {
        return drawerItems.length;
    }

    @Override
    public DrawerItem getItem(int position) {
        return drawerItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The items are fixed, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_drawer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textTv = (TextView) convertView.findViewById(R.id.list_item_drawer_textTv);
            viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.list_item_drawer_iconIv);
            viewHolder.backgroundLl = (LinearLayout) convertView.findViewById(R.id.rootLl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DrawerItem currentItem = getItem(position);

        viewHolder.textTv.setText(currentItem.text);
        viewHolder.iconIv.setImageResource(currentItem.iconId);

        // Both branches set the background because a recycled row may still carry the highlight
        // from another position.
        if (position == selectedItem) {
            viewHolder.backgroundLl.setBackgroundResource(R.color.pressed_milator);
        } else {
            viewHolder.backgroundLl.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView textTv;
        public ImageView iconIv;
        public LinearLayout backgroundLl;
    }

}
