/*
 * Describes one image by base URL, album, id and extension, builds per-type image URLs from these,
 * and can be passed between Android components as a Parcelable.
 */
package com.milator.bo.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseImageData implements Parcelable {

	public long id;
	public long album_id;
	public String url;
	public String extension;

	/**
	 * Builds base/(album_id/1000)/album_id/id/type/convert.extension. For example, album_id 12345,
	 * id 7, type 240x100 and extension jpg give base/12/12345/7/240x100/convert.jpg. Returns null
	 * when url or extension is empty; both must be non-null.
	 */
	public String getImageUrl(String imageType) {
		String imageUrl = url + "/" + (album_id / 1000) + "/" + album_id + "/" + id + "/" + imageType + "/convert." + extension;
		if (url.isEmpty() || extension.isEmpty()) {
			imageUrl = null;
		}
		return imageUrl;
	}

	@Override
	public String toString() {
		return "BaseImageData{" +
				"id=" + id +
				", album_id=" + album_id +
				", url='" + url + '\'' +
				", extension='" + extension + '\'' +
				'}';
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the private Parcel constructor, which reads the fields
        // back in the same sequence.
        dest.writeLong(id);
        dest.writeLong(album_id);
        dest.writeString(url);
        dest.writeString(extension);
    }

    public BaseImageData() {}

    private BaseImageData(Parcel in) {
        this.id = in.readLong();
        this.album_id = in.readLong();
        this.url = in.readString();
        this.extension = in.readString();
    }

    public static final Parcelable.Creator<BaseImageData> CREATOR = new Parcelable.Creator<BaseImageData>() {
        public BaseImageData createFromParcel(Parcel in) {
            return new BaseImageData(in);
        }

        public BaseImageData[] newArray(int size) {
            return new BaseImageData[size];
        }
    };
}
