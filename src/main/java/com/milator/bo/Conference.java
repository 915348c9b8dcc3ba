/*
 * Conference record that is stored as an ORMLite table, filled from server responses and passed
 * between Android components as a Parcelable. Fields marked DatabaseField are persisted;
 * rating_state, image_id and image_data exist only on the object and in parcels. init can turn the
 * nested image data into two stored key visual URLs, which getKeyVisual later returns. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.milator.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.milator.bo.response.AllDataResponse;
import com.milator.bo.response.BaseImageData;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Conference implements IDeletable, AllDataResponse.IInitializer, Parcelable {

    /**
     * Used by Android to rebuild instances from a parcel and to size arrays of them.
     */
    public static final Creator<Conference> CREATOR = new Creator<Conference>() {
        @Override
        public Conference createFromParcel(Parcel in) {
            return new Conference(in);
        }

        @Override
        public Conference[] newArray(int size) {
            return new Conference[size];
        }
    };
    /**
     * Size keys passed to getImageUrl: the small one fills image_keyVisual_ios_keyvisual and the
     * large one fills image_keyVisual_ios_keyvisual2x.
     */
    private static final String KEYVISUAL_SMALL = "270w";
    private static final String KEYVISUAL_LARGE = "540w";
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String shortname;
    @DatabaseField
    private String url;
    @DatabaseField
    private String description;
    @DatabaseField
    private String milator_email;
    @DatabaseField
    private String organizer_email;
    /**
     * Starts as true on every new instance; isDeletable returns it and setDeletable changes it.
     */
    @DatabaseField
    private boolean isDeleted = true;
    /**
     * These are not database fields, so their values are lost when a conference is reloaded from
     * the table. rating_state defaults to 1 and image_id to 0, and an image_id of 0 makes init
     * skip the image.
     */
    private int rating_state = 1;
    private long image_id = 0L;
    private ImageData image_data;
    @DatabaseField
    private String image_keyVisual_ios_keyvisual;
    @DatabaseField
    private String image_keyVisual_ios_keyvisual2x;
    @DatabaseField
    private long programs_start_ts;
    @DatabaseField
    private long programs_end_ts;
    @DatabaseField
    private String imageurl_icon_favico;
    @DatabaseField
    private String ga_android_code;

    public Conference() {
        // Enable bean-construction
    }

    /**
     * Reads in the same sequence writeToParcel uses: the first strings, the two timestamps, the
     * remaining strings, the deleted flag as a byte, then rating_state, image_id and image_data.
     * Reordering either side assigns values to the wrong fields.
     */
    private Conference(Parcel in) {
        id = in.readInt();
        name = in.readString();
        shortname = in.readString();
        url = in.readString();
        description = in.readString();
        milator_email = in.readString();
        organizer_email = in.readString();
        image_keyVisual_ios_keyvisual = in.readString();
        image_keyVisual_ios_keyvisual2x = in.readString();

        programs_start_ts = in.readLong();
        programs_end_ts = in.readLong();
        imageurl_icon_favico = in.readString();
        ga_android_code = in.readString();
        // A non-zero byte means true, matching the 1 or 0 byte written in writeToParcel.
        isDeleted = in.readByte() != 0;

        rating_state = in.readInt();
        image_id = in.readLong();
        image_data = in.readParcelable(ImageData.class.getClassLoader());
    }

    /**
     * The page argument is stored as url; id stays 0 and isDeleted stays true.
     */
    public Conference(String name, String description, String page) {
        this.name = name;
        this.description = description;
        this.url = page;
    }

    @Override
    public String toString() {
        return "Conference{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", shortname='" + shortname + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", milator_email='" + milator_email + '\'' +
                ", organizer_email='" + organizer_email + '\'' +
                ", image_id=" + image_id +
                ", image_data=" + image_data +
                ", image_keyVisual_ios_keyvisual='" + image_keyVisual_ios_keyvisual + '\'' +
                ", image_keyVisual_ios_keyvisual2x='" + image_keyVisual_ios_keyvisual2x + '\'' +
                ", programs_start_ts=" + programs_start_ts +
                ", programs_end_ts=" + programs_end_ts +
                ", imageurl_icon_favico='" + imageurl_icon_favico + '\'' +
                ", ga_android_code='" + ga_android_code + '\'' +
                ", isDeleted=" + isDeleted + '}';
    }

    @Override
    public void init() {
        // Both conditions are needed. With image_id 0 or no image_data, the two key visual fields
        // keep whatever value they already had.
        if(image_id > 0L && image_data != null){
            image_keyVisual_ios_keyvisual = image_data.keyVisual.getImageUrl(KEYVISUAL_SMALL);
            image_keyVisual_ios_keyvisual2x = image_data.keyVisual.getImageUrl(KEYVISUAL_LARGE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(shortname);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(milator_email);
        dest.writeString(organizer_email);
        dest.writeString(image_keyVisual_ios_keyvisual);
        dest.writeString(image_keyVisual_ios_keyvisual2x);

        dest.writeLong(programs_start_ts);
        dest.writeLong(programs_end_ts);
        dest.writeString(imageurl_icon_favico);
        dest.writeString(ga_android_code);

        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeInt(rating_state);
        dest.writeLong(image_id);
        dest.writeParcelable(image_data, flags);
    }

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    @Override
    public void setDeletable(boolean isDeletable) {
        isDeleted = isDeletable;
    }

    public int getId() {
        return id;
    }


    public String getName() {
        return name;
    }

    public int getRatingState() {
        return rating_state;
    }

    public String getMilatorEmail() {
        return milator_email;
    }

    public String getOrganizerEmail() {
        return organizer_email;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAnalyticsCode() {
        return ga_android_code;
    }

    public String getShortName() {
        return shortname;
    }

    /**
     * Returns only the large (540w) URL. The small one is stored and parcelled but has no getter
     * here.
     */
    public String getKeyVisual() {
        return image_keyVisual_ios_keyvisual2x;
    }


    /**
     * Wrapper for the nested image data of a response. It holds the key visual image whose
     * getImageUrl produces the URLs copied in init.
     */
    private static class ImageData implements Parcelable {

        public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {

            @Override
            public ImageData createFromParcel(Parcel source) {
                return new ImageData(source);
            }

            @Override
            public ImageData[] newArray(int size) {
                return new ImageData[size];
            }
        };

        public BaseImageData keyVisual;

        public ImageData() {
        }

        private ImageData(Parcel in) {
            this.keyVisual = in.readParcelable(BaseImageData.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only keyVisual, which the private parcel constructor reads back.
            dest.writeParcelable(keyVisual, 0);
        }
    }
}
