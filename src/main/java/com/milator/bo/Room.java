/*
 * Room is a room row that ORMLite stores and that can be passed as a Parcelable, with its display
 * order taken from JSON key "order". Program.init() copies that order into the program and
 * overwrites the room's day_id before saving the room through ProgramManager. The colour is kept
 * as a hex string without "#", and getColorAsInt turns it into an Android colour int.
 */
package com.milator.bo;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.milator.bo.response.AllDataResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.moshi.Json;

@SuppressWarnings("unused")
@DatabaseTable
public class Room implements AllDataResponse.IInitializer, Parcelable, IDeletable {
    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
    @DatabaseField(id = true)
    private int id;
    /**
     * Each Program.init() for this room sets it to that program's day_id, so it holds the day of
     * the last program initialised for the room.
     */
    @DatabaseField
    private int day_id;
    @DatabaseField
    private String color;
    /**
     * Read from JSON key "order" and copied into Program.order_of_room by Program.init().
     */
    @DatabaseField
    @Json(name = "order")
    private int order_of_room;
    @DatabaseField
    private String name;
    /**
     * Starts true; isDeletable and setDeletable read and write this same flag.
     */
    @DatabaseField
    private boolean isDeleted = true;

    public Room() {
    }

    /**
     * Field order must match writeToParcel.
     */
    private Room(Parcel in) {
        id = in.readInt();
        day_id = in.readInt();
        color = in.readString();
        order_of_room = in.readInt();
        name = in.readString();
        isDeleted = in.readByte() != 0;
    }

    /**
     * Prefixes "#" before parsing, so "FF0000" becomes opaque red. A null or empty colour gives
     * -1, which as an ARGB int is also opaque white. Color.parseColor throws
     * IllegalArgumentException for text it cannot parse.
     */
    public int getColorAsInt() {
        return color == null || color.isEmpty() ? -1 : Color.parseColor("#" + color);
    }

    /**
     * No setup is needed; the empty body only satisfies IInitializer.
     */
    @Override
    public void init() {
    }

    @Override
    public String toString() {
        return "Room{" +
                "id=" + id +
                ", day_id=" + day_id +
                ", color='" + color + '\'' +
                ", order_of_room=" + order_of_room +
                ", name='" + name + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; the flag is stored as a single byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(day_id);
        dest.writeString(color);
        dest.writeInt(order_of_room);
        dest.writeString(name);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    @Override
    public void setDeletable(boolean deletable) {
        isDeleted = deletable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDayId() {
        return day_id;
    }

    public void setDayId(int day_id) {
        this.day_id = day_id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOrderOfRoom() {
        return order_of_room;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
