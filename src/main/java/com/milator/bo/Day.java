/*
 * Conference day stored with ORMLite, passed between Android components as a Parcelable and turned
 * into display strings and calendar values. Start and end are Unix timestamps in seconds, so each
 * date helper multiplies by 1000 before building a Date. Formatting uses the default time zone and
 * locale. ServerManager compares the start of the first day and the end of the last day with the
 * current time to decide when to refresh data.
 */
package com.milator.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.milator.bo.response.AllDataResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@DatabaseTable
public class Day implements Parcelable, IDeletable, AllDataResponse.IInitializer {

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };
    @DatabaseField(id = true) private int id;
    @DatabaseField private String day;
    @DatabaseField private String week;
    /**
     * Seconds since the epoch, not milliseconds.
     */
    @DatabaseField private long start_at_timestamp;
    @DatabaseField private long end_at_timestamp;
    @DatabaseField private boolean isDeleted = true;

    public Day() {
        // Enable bean-construction
    }

    /**
     * Reads fields in the order writeToParcel writes them; the deleted flag is a byte, where
     * non-zero means true.
     */
    protected Day(Parcel in) {
        id = in.readInt();
        day = in.readString();
        week = in.readString();
        start_at_timestamp = in.readLong();
        end_at_timestamp = in.readLong();
        isDeleted = in.readByte() != 0;
    }

    /**
     * EEEE gives the full weekday name of the start time.
     */
    public String getDayName() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date date = new Date(start_at_timestamp * 1000);
        return sdf.format(date);
    }

    /**
     * Returns a Calendar set to local midnight of the start day. Milliseconds need no reset
     * because a seconds timestamp times 1000 always has a zero millisecond part.
     */
    public Calendar getDayCalendar() {
        Date date = new Date(start_at_timestamp * 1000);
        Calendar todayCalendar2 = Calendar.getInstance(TimeZone.getDefault());
        todayCalendar2.setTime(date);
        todayCalendar2.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar2.set(Calendar.MINUTE, 0);
        todayCalendar2.set(Calendar.SECOND, 0);

        return todayCalendar2;
    }

    public String getDate() {
        SimpleDateFormat sdf;
        // getDisplayLanguage answers in the default locale's own language, so only an English
        // default locale yields "english" and the day-first pattern. Every other locale gets year
        // first.
        if ("english".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
            sdf = new SimpleDateFormat("dd. MMM yyyy.");
        } else {
            sdf = new SimpleDateFormat("yyyy. MMM dd.");
        }

        Date date = new Date(start_at_timestamp * 1000);
        return sdf.format(date);
    }

    public String getDateWithDayName() {
        SimpleDateFormat sdf;
        // Makes the same locale choice as getDate, with the full weekday name appended.
        if ("english".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
            sdf = new SimpleDateFormat("dd. MMM yyyy. EEEE");
        } else {
            sdf = new SimpleDateFormat("yyyy. MMM dd. EEEE");
        }

        Date date = new Date(start_at_timestamp * 1000);
        return sdf.format(date);
    }

    /**
     * Compares yyyy-MM-dd strings of the start time and the given date in the default time zone.
     * Any two instants on the same local calendar day match, whatever their hours.
     */
    public boolean isAtSameDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date dayStartDate = new Date(start_at_timestamp * 1000);
        String dayStartDateString = sdf.format(dayStartDate);

        String dateString = sdf.format(date);

        return dayStartDateString.equalsIgnoreCase(dateString);
    }



    @Override
    public String toString() {
        return "Day{" +
                "id=" + id +
                ", day='" + day + '\'' +
                ", week='" + week + '\'' +
                ", start_at_timestamp=" + start_at_timestamp +
                ", end_at_timestamp=" + end_at_timestamp +
                ", isDeleted=" + isDeleted +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(day);
        dest.writeString(week);
        dest.writeLong(start_at_timestamp);
        dest.writeLong(end_at_timestamp);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    @Override
    public void setDeletable(boolean isDeletable) {
        isDeleted = isDeletable;
    }

    /**
     * Nothing needs deriving after parsing, unlike Conference, so the IInitializer hook is empty.
     */
    @Override
    public void init() {
    }

    public int getId() {
        return id;
    }

    public long getStartAtTimestamp() {
        return start_at_timestamp;
    }

    public long getEndAtTimestamp() {
        return end_at_timestamp;
    }

}
