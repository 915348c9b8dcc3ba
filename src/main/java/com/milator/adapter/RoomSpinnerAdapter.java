/*
 * Binds a list of Room objects to a spinner. Each row's background is painted with the room's
 * color, and its text color comes from MilatorHelper.getContrastYIQ. The closed view from getView
 * uses a layout with an arrow whose drawable follows that contrast color, and the arrow is cleared
 * when only one room exists. Dropdown rows use a separate layout that holds only the text.
 * setOpenIcon, setCloseIcon and setColor look up the displayed row by id in the Activity and
 * change it in place without rebinding.
 */
package com.milator.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milator.R;
import com.milator.bo.Room;
import com.milator.helper.MilatorHelper;

import java.util.List;

public class RoomSpinnerAdapter extends ArrayAdapter<Room> {
    /**
     * ArrayAdapter keeps this same list as its backing store, so the clear and addAll in
     * updateRoomList also change roomList, which getRoomIndex and getItemId read.
     */
    private final List<Room> roomList;

    public RoomSpinnerAdapter(Context context, List<Room> aRoomList) {
        // Resource id 0 is passed because this class inflates every row itself instead of letting
        // ArrayAdapter do it.
        super(context, 0, aRoomList);
        roomList = aRoomList;
    }

    /**
     * Returns -1 when the room is not in the list, and matches by Room.equals.
     */
    public int getRoomIndex(Room aRoom) {
        return roomList.indexOf(aRoom);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in the tag, so the lookups by id happen
        // only once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_item_room, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.roomTv = (TextView) convertView.findViewById(R.id.spinner_item_roomTv);
            viewHolder.arrow = convertView.findViewById(R.id.spinner_item_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Room selectedRoom = getItem(position);
        viewHolder.roomTv.setText(selectedRoom.getName());
        // Room colors are stored without '#', so "FF0000" becomes "#FF0000" before both the
        // contrast check and Color.parseColor.
        viewHolder.roomTv.setTextColor(MilatorHelper.getContrastYIQ("#" + selectedRoom.getColor()));
        viewHolder.roomTv.setBackgroundColor(Color.parseColor("#" + selectedRoom.getColor()));

        // With a single room there is nothing to choose, so the arrow background is removed.
        if (roomList.size() == 1) {
            viewHolder.arrow.setBackgroundResource(0);
        } else {
            // The arrow variant follows the text contrast: the dark arrow when the text is black,
            // the white one otherwise.
            if (Color.BLACK == MilatorHelper.getContrastYIQ("#" + selectedRoom.getColor())) {
                viewHolder.arrow.setBackgroundResource(R.drawable.room_spinner_arrow_bg);
            } else {
                viewHolder.arrow.setBackgroundResource(R.drawable.room_spinner_arrow_white_bg);
            }
        }

        return convertView;
    }

    private View getCustomDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_dropdown_item_room, parent, false);
            viewHolder = new ViewHolder();
            // The dropdown layout has no arrow, so the holder's arrow stays null and is never
            // touched here.
            viewHolder.roomTv = (TextView) convertView.findViewById(R.id.spinner_item_roomTv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Room selectedRoom = getItem(position);
        viewHolder.roomTv.setText(selectedRoom.getName());
        viewHolder.roomTv.setTextColor(MilatorHelper.getContrastYIQ("#" + selectedRoom.getColor()));
        viewHolder.roomTv.setBackgroundColor(Color.parseColor("#" + selectedRoom.getColor()));

        return convertView;
    }

    /**
     * Finds the first views with these ids in the Activity, which is the spinner's bound row, and
     * picks the up-arrow variant from the text color that getView set. A row must already be
     * bound, or the lookups return null.
     */
    public void setOpenIcon(Activity activity) {
        View roomSpinnerArrow = activity.findViewById(R.id.spinner_item_arrow);
        TextView roomSpinnerText = (TextView) activity.findViewById(R.id.spinner_item_roomTv);
        if (Color.BLACK == roomSpinnerText.getCurrentTextColor()) {
            roomSpinnerArrow.setBackgroundResource(R.drawable.room_spinner_arrow_up_bg);
        } else {
            roomSpinnerArrow.setBackgroundResource(R.drawable.room_spinner_arrow_up_white_bg);
        }
    }

    /**
     * Restores the same down-arrow drawables that getView chooses, using the same text-color test
     * as setOpenIcon.
     */
    public void setCloseIcon(Activity activity) {
        View roomSpinnerArrow = activity.findViewById(R.id.spinner_item_arrow);
        TextView roomSpinnerText = (TextView) activity.findViewById(R.id.spinner_item_roomTv);
        if (Color.BLACK == roomSpinnerText.getCurrentTextColor()) {
            roomSpinnerArrow.setBackgroundResource(R.drawable.room_spinner_arrow_bg);
        } else {
            roomSpinnerArrow.setBackgroundResource(R.drawable.room_spinner_arrow_white_bg);
        }
    }

    public void setColor(Activity activity, String color){
        final TextView roomSpinnerText = (TextView) activity.findViewById(R.id.spinner_item_roomTv);
        // The null check lets this be called before any spinner row has been inflated.
        if (roomSpinnerText != null) {
            roomSpinnerText.setTextColor(MilatorHelper.getContrastYIQ("#" + color));
            roomSpinnerText.setBackgroundColor(Color.parseColor("#" + color));
        }
    }

    public void updateRoomList(List<Room> aRoomList) {
        clear();
        addAll(aRoomList);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the Room id instead of the position, which is what makes hasStableIds returning
        // true valid while room ids stay unique.
        return roomList.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class ViewHolder {
        TextView roomTv;
        View arrow;
    }
}
