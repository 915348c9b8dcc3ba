/*
 * Program is a schedule entry that ORMLite stores as a table row and Android can pass as a
 * Parcelable. Moshi fills it using the field names and the @Json keys. init() turns the parsed
 * expertsOfProgram list into a JSON string in the persisted experts column. getExperts and
 * getConnectingExperts later parse that string back and resolve each expert id through
 * ExpertManager. Day, Room and the expert summary text are looked up lazily and cached in fields
 * that are not database columns. Start and end timestamps are in seconds, and every time method
 * multiplies them by 1000 before building a Date or Calendar.
 */
package com.milator.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Pair;

import com.milator.Config;
import com.milator.bl.ExpertManager;
import com.milator.bl.LocationManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.response.AllDataResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings({"SpellCheckingInspection", "unused", "FieldCanBeLocal", "unused"})
@DatabaseTable
public class Program implements AllDataResponse.IInitializer, Parcelable, IDeletable {
    // Rebuilds a Program through the Parcel constructor, so the field order there must match
    // writeToParcel.
    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
    // Primary key comes from the incoming data rather than being generated by the database, since
    // this is id = true and not generatedId.
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int parent_id;
    @DatabaseField
    private int event_id;
    @DatabaseField
    private int day_id;
    @DatabaseField
    private int room_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String webapp_link;
    // Seconds since the epoch, as getTime and getStartTime multiply it by 1000 to get
    // milliseconds.
    @DatabaseField
    private long start_timestamp;
    @DatabaseField
    private long start_timestamp_before_update;
    @DatabaseField
    private long end_timestamp;
    @DatabaseField
    private int visibility;
    @DatabaseField
    private boolean isFavourite = false;
    @DatabaseField
    private boolean isFavouriteAlerted = false;
    @DatabaseField
    private int rating = 0;
    @DatabaseField
    private boolean isFavouriteSynced = true;
    @DatabaseField
    private boolean isRatingSynced = true;
    @DatabaseField
    private boolean hasChild = false;
    @DatabaseField
    private boolean isFirstChild = false;
    @DatabaseField
    private boolean isLastChild = false;
    // Starts true, so a new instance reports itself deletable through isDeletable until
    // setDeleted(false) or setDeletable(false) clears it.
    @DatabaseField
    private boolean isDeleted = true;
    @DatabaseField
    private boolean isHintHide = false;
    // Persisted string form of the expert links, read from JSON key "exp". init() overwrites it
    // from expertsOfProgram, and getExperts and getConnectingExperts parse it back.
    @DatabaseField
    @Json(name = "exp")
    public String experts;
    // Not a database column: it is filled from JSON key "experts", or later re-parsed from the
    // experts string. After a database load it stays null until fillExpertsOfProgramFromJson runs.
    @Json(name = "experts")
    private List<ProgramsExpert> expertsOfProgram;
    // Copied from the matching Room in init(), so it is stored alongside the program without
    // joining the room table.
    @DatabaseField
    private int order_of_room;

    // Cache for getExpertsCompanyCountry; not persisted, but carried through parcels.
    private String experts_company_country;
    private Day day;
    private Room room;
    private String sectionHeaderTitle;

    public Program() {
    }

    // Reads fields in exactly the order writeToParcel writes them; booleans travel as bytes where
    // any non-zero value means true.
    protected Program(Parcel in) {
        id = in.readInt();
        parent_id = in.readInt();
        event_id = in.readInt();
        day_id = in.readInt();
        room_id = in.readInt();
        name = in.readString();
        description = in.readString();
        webapp_link = in.readString();
        start_timestamp = in.readLong();
        start_timestamp_before_update = in.readLong();
        end_timestamp = in.readLong();
        visibility = in.readInt();
        isFavourite = in.readByte() != 0;
        isFavouriteAlerted = in.readByte() != 0;
        rating = in.readInt();
        isFavouriteSynced = in.readByte() != 0;
        isRatingSynced = in.readByte() != 0;
        hasChild = in.readByte() != 0;
        isFirstChild = in.readByte() != 0;
        isLastChild = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
        isHintHide = in.readByte() != 0;
        experts = in.readString();
        // Pairs with writeTypedList in writeToParcel and uses ProgramsExpert.CREATOR to rebuild
        // each element.
        expertsOfProgram = in.createTypedArrayList(ProgramsExpert.CREATOR);
        order_of_room = in.readInt();
        experts_company_country = in.readString();
        day = in.readParcelable(Day.class.getClassLoader());
        room = in.readParcelable(Room.class.getClassLoader());
        sectionHeaderTitle = in.readString();
    }

    // Converts both second timestamps to milliseconds, formats them with Config.TIME_FORMAT, and
    // joins them with the text of the parsed "&ndash" entity. For example, start 3600 and end 7200
    // become two Dates one hour apart.
    public String getTime() {
        return Config.TIME_FORMAT.format(new Date(start_timestamp * 1000)) + Html.fromHtml("&ndash") + Config.TIME_FORMAT.format(new Date(end_timestamp * 1000));
    }

    // Clones the argument so the caller's calendar is not modified. Only the hour, minute and
    // second of start_timestamp in the default time zone are used, and they are added to the
    // clone. The date part of the timestamp is dropped, so the result is the session time on the
    // given day only when the argument is set to midnight. For example, midnight plus a 09:30:00
    // start gives 09:30 on that day.
    public Calendar getStartTime(Calendar currentDayOfConference) {
        Calendar dayCalendar = (Calendar) currentDayOfConference.clone();

        Calendar timeCalendar = Calendar.getInstance(TimeZone.getDefault());
        timeCalendar.setTimeInMillis(start_timestamp * 1000);

        dayCalendar.add(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dayCalendar.add(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        dayCalendar.add(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));

        return dayCalendar;
    }

    // Same calculation as getStartTime(Calendar), using end_timestamp; hour, minute and second are
    // added to a clone of the given day.
    public Calendar getEndTime(Calendar currentDayOfConference) {
        Calendar dayCalendar = (Calendar) currentDayOfConference.clone();

        Calendar timeCalendar = Calendar.getInstance(TimeZone.getDefault());
        timeCalendar.setTimeInMillis(end_timestamp * 1000);

        dayCalendar.add(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dayCalendar.add(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        dayCalendar.add(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));

        return dayCalendar;
    }

    // Re-parses the experts string on every call and pairs each link with its Expert and
    // ExpertType from ExpertManager. Unlike getExperts, pairs are added even when a lookup returns
    // null. A length of 2 or less, such as "[]", yields an empty list without parsing.
    public List<Pair<Expert, ExpertType>> getConnectingExperts() {
        List<Pair<Expert, ExpertType>> result = new ArrayList<>();
        if (experts != null) {
            if (experts.length() > 2) {
                fillExpertsOfProgramFromJson();

                for (ProgramsExpert programsExpert : expertsOfProgram) {
                    Expert expert = ExpertManager.getInstance().getExpertBy(programsExpert.getExpertId());
                    ExpertType expertType = ExpertManager.getInstance().getExpertTypeBy(programsExpert.getTypeId());
                    result.add(new Pair<>(expert, expertType));
                }
            }
        }
        return result;
    }

    // Same parse as getConnectingExperts, but it keeps only the Expert side and drops ids that
    // ExpertManager cannot resolve. The returned list is new on each call.
    public List<Expert> getExperts() {
        List<Expert> result = new ArrayList<>();
        if (experts != null) {
            if (experts.length() > 2) {
                fillExpertsOfProgramFromJson();

                for (ProgramsExpert programsExpert : expertsOfProgram) {
                    Expert expert = ExpertManager.getInstance().getExpertBy(programsExpert.getExpertId());
                    if (expert != null) {
                        result.add(expert);
                    }
                }
            }
        }
        return result;
    }

    // Replaces expertsOfProgram with the list parsed from experts. If Moshi throws IOException,
    // the error is logged and the previous list is left in place.
    private void fillExpertsOfProgramFromJson() {
        Moshi moshi = new Moshi.Builder().build();
        try {
            expertsOfProgram = moshi.<List<ProgramsExpert>>adapter(Types.newParameterizedType(List.class, ProgramsExpert.class)).fromJson(experts);
        } catch (IOException e) {
            Timber.e(e, "Failed to convert programExpert json");
        }
    }

    // Looks up the room by room_id, copies its order into order_of_room, and writes this program's
    // day_id onto the room before saving it. A SQLException is only logged, and the expert list is
    // still serialised afterwards.
    @Override
    public void init() {
        try {
            Room room = ProgramManager.getInstance().getRoomBy(room_id);
            if (room != null) {
                order_of_room = room.getOrderOfRoom();

                room.setDayId(day_id);
                ProgramManager.getInstance().updateRoom(room);
            }
        } catch (SQLException e) {
            Timber.e(e, "Failed to update room");
        }

        initExpertsOfProgram();
    }

    // Requires expertsOfProgram to be set, since it iterates without a null check. Links whose
    // toJSON returns null are skipped. An empty list gives "[]", which the length > 2 checks in
    // getExperts and getConnectingExperts treat as no experts.
    private void initExpertsOfProgram() {
        JSONArray jsonArray = new JSONArray();
        for (ProgramsExpert programsExpert : expertsOfProgram) {
            JSONObject jsonObject = programsExpert.toJSON();
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        experts = jsonArray.toString();
    }

    // A positive parent_id means this entry sits under another program.
    public boolean isChildren() {
        return parent_id > 0;
    }

    // True for a child entry or for a parent that has children.
    public boolean isPartOfBlock() {
        return parent_id > 0 || hasChild;
    }

    // Cached only once the lookup returns non-null; a null result is retried on the next call.
    public Day getDay() {
        if (day == null) {
            day = ProgramManager.getInstance().getDay(day_id);
        }
        return day;
    }

    // A SQLException is logged and yields null, so the lookup is tried again on the next call.
    public Room getRoom() {
        if (room == null) {
            try {
                room = ProgramManager.getInstance().getRoomBy(room_id);
            } catch (SQLException e) {
                Timber.e(e, "failed to get room from db");
                room = null;
            }
        }
        return room;
    }

    // Cached only when non-null. With no experts, buildExpertList returns null, so the list is
    // rebuilt on every call.
    public String getExpertsCompanyCountry() {
        if (experts_company_country == null) {
            experts_company_country = buildExpertList(getExperts());
        }
        return experts_company_country;
    }

    // Sorts the given list in place, then appends each expert with a non-null full name as "Name
    // (Company, Country)", "Name (Company)", "Name (Country)" or just "Name". A country counts
    // only when its id is positive, and its name comes from LocationManager. Each entry is
    // followed by ", ". For example, one expert with company X and no country gives "Name (X), ".
    @Nullable
    private String buildExpertList(@NonNull List<Expert> experts) {
        Collections.sort(experts);
        StringBuilder expertsBuilder = new StringBuilder();
        if (experts.isEmpty()) {
            return null;
        }

        for (Expert expert : experts) {
            if (expert != null) {
                if (expert.getFullName() != null) {
                    expertsBuilder.append(expert.getFullName());
                    try {
                        if (expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
                            expertsBuilder.append(" (").append(expert.getCompanyName());
                        }

                        if (expert.getCountryId() > 0 && expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
                            expertsBuilder.append(", ").append(LocationManager.getInstance().getCountryNameById(expert.getCountryId())).append(")");
                        } else if (expert.getCountryId() > 0 && (expert.getCompanyName() == null || expert.getCompanyName().isEmpty())) {
                            expertsBuilder.append(" (").append(LocationManager.getInstance().getCountryNameById(expert.getCountryId())).append(")");
                        } else if (expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
                            expertsBuilder.append(")");
                        }

                        expertsBuilder.append(", ");
                    } catch (SQLException e) {
                        Timber.e(e, "Failed to get country name");
                    }
                }
            }
        }
        // Drops the final ", ". If no name was appended, for example when every expert has a null
        // full name, the guard returns "" instead of null.
        return expertsBuilder.substring(0, expertsBuilder.length() >= 2 ? expertsBuilder.length() - 2 : 0);
    }

    // Lists only the persisted and JSON fields; the cached day, room, expert summary and section
    // title are left out.
    @Override
    public String toString() {
        return "Program{" +
                "id=" + id +
                ", parent_id=" + parent_id +
                ", event_id=" + event_id +
                ", day_id=" + day_id +
                ", room_id=" + room_id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", webapp_link='" + webapp_link + '\'' +
                ", start_timestamp=" + start_timestamp +
                ", start_timestamp_before_update=" + start_timestamp_before_update +
                ", end_timestamp=" + end_timestamp +
                ", visibility=" + visibility +
                ", isFavourite=" + isFavourite +
                ", isFavouriteAlerted=" + isFavouriteAlerted +
                ", rating=" + rating +
                ", isFavouriteSynced=" + isFavouriteSynced +
                ", isRatingSynced=" + isRatingSynced +
                ", hasChild=" + hasChild +
                ", isFirstChild=" + isFirstChild +
                ", isLastChild=" + isLastChild +
                ", isDeleted=" + isDeleted +
                ", isHintHide=" + isHintHide +
                ", experts='" + experts + '\'' +
                ", expertsOfProgram=" + expertsOfProgram +
                ", order_of_room=" + order_of_room +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Write order must match the Parcel constructor field for field. Day and room go in as nested
    // Parcelables, which Parcel allows to be null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parent_id);
        dest.writeInt(event_id);
        dest.writeInt(day_id);
        dest.writeInt(room_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(webapp_link);
        dest.writeLong(start_timestamp);
        dest.writeLong(start_timestamp_before_update);
        dest.writeLong(end_timestamp);
        dest.writeInt(visibility);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeByte((byte) (isFavouriteAlerted ? 1 : 0));
        dest.writeInt(rating);
        dest.writeByte((byte) (isFavouriteSynced ? 1 : 0));
        dest.writeByte((byte) (isRatingSynced ? 1 : 0));
        dest.writeByte((byte) (hasChild ? 1 : 0));
        dest.writeByte((byte) (isFirstChild ? 1 : 0));
        dest.writeByte((byte) (isLastChild ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isHintHide ? 1 : 0));
        dest.writeString(experts);
        dest.writeTypedList(expertsOfProgram);
        dest.writeInt(order_of_room);
        dest.writeString(experts_company_country);
        dest.writeParcelable(day, flags);
        dest.writeParcelable(room, flags);
        dest.writeString(sectionHeaderTitle);
    }

    // IDeletable is backed by isDeleted, so both accessor pairs read and write the same flag.
    @Override
    public boolean isDeletable() {
        return isDeleted();
    }

    @Override
    public void setDeletable(boolean deletable) {
        setDeleted(deletable);
    }

    // Unlike getStartTime(Calendar), this returns the raw start in seconds.
    public long getStartTime() {
        return getStartTimestamp();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parent_id;
    }

    public int getDayId() {
        return day_id;
    }

    public int getRoomId() {
        return room_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTimestamp() {
        return start_timestamp;
    }

    public void setStartTimestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public long getStartTimestampBeforeUpdate() {
        return start_timestamp_before_update;
    }

    public void setStartTimestampBeforeUpdate(long start_timestamp_before_update) {
        this.start_timestamp_before_update = start_timestamp_before_update;
    }

    public long getEndTimestamp() {
        return end_timestamp;
    }

    public void setEndTimestamp(long end_timestamp) {
        this.end_timestamp = end_timestamp;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public boolean isFavouriteAlerted() {
        return isFavouriteAlerted;
    }

    public void setFavouriteAlerted(boolean favouriteAlerted) {
        isFavouriteAlerted = favouriteAlerted;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean isFavouriteSynced() {
        return isFavouriteSynced;
    }

    public void setFavouriteSynced(boolean favouriteSynced) {
        isFavouriteSynced = favouriteSynced;
    }

    public boolean isRatingSynced() {
        return isRatingSynced;
    }

    public void setRatingSynced(boolean ratingSynced) {
        isRatingSynced = ratingSynced;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isFirstChild() {
        return isFirstChild;
    }

    public void setFirstChild(boolean firstChild) {
        isFirstChild = firstChild;
    }

    public boolean isLastChild() {
        return isLastChild;
    }

    public void setLastChild(boolean lastChild) {
        isLastChild = lastChild;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isHintHide() {
        return isHintHide;
    }

    public void setHintHide(boolean hintHide) {
        isHintHide = hintHide;
    }

    public int getOrderOfRoom() {
        return order_of_room;
    }

    // Not a database column; it is only set from outside and carried through parcels.
    public String getSectionHeaderTitle() {
        return sectionHeaderTitle;
    }

    public void setSectionHeaderTitle(String sectionHeaderTitle) {
        this.sectionHeaderTitle = sectionHeaderTitle;
    }
}
