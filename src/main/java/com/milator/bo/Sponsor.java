/*
 * Holds one sponsor record that is both persisted through ORMLite annotations and filled from the
 * all-data response. After deserialization, AllDataResponse.Data.getList calls init, which can
 * derive four image URLs from the nested image data. The getters that take Resources then pick the
 * normal or large URL for the current screen. Deletion state goes through the IDeletable pair, and
 * a new instance starts marked deleted.
 */
package com.milator.bo;

import android.content.res.Resources;

import com.milator.R;
import com.milator.bo.response.AllDataResponse;
import com.milator.bo.response.BaseImageData;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Sponsor implements AllDataResponse.IInitializer, IDeletable  {

	/**
	 * Image-type path segments passed to BaseImageData.getImageUrl; the main pair and the general
	 * pair each have a normal and a large variant.
	 */
	private static final String MAIN_SPONSOR_SMALL = "240x100";
	private static final String MAIN_SPONSOR_LARGE = "480x200";
	private static final String GENERAL_SPONSOR_SMALL = "140x58";
	private static final String GENERAL_SPONSOR_LARGE = "280x116";

	@DatabaseField(id = true) private int id;
	@DatabaseField private String name;
	@DatabaseField private String url;
	@DatabaseField private int sponsor_level;

	/**
	 * Not a database column; init reads it to decide whether image_data should replace the stored
	 * URLs.
	 */
	private long image_id;

	@DatabaseField private String mainsponsor_image_normal;
	@DatabaseField private String mainsponsor_image_large;

	@DatabaseField private String defaultsponsor_image_normal;
	@DatabaseField private String defaultsponsor_image_large;

	@DatabaseField private final transient long lastupdate;
	@DatabaseField private boolean isDeleted;

	@DatabaseField private int order;

	/**
	 * Not persisted; read only by init and toString.
	 */
	private ImageData image_data;

	public Sponsor() {
		super();
		this.lastupdate = 0;
		// A new instance starts flagged deleted, so isDeletable reports true until
		// setDeletable(false) is called.
		isDeleted = true;
		image_id = 0;
	}
	
	@Override
	public boolean isDeletable() {
		return this.isDeleted;
	}
	
	@Override
	public void setDeletable(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public int getSponsorLevel() {
		return sponsor_level;
	}

	public String getMainsponsorImageNormal() {
		return mainsponsor_image_normal;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * Returns the large main-sponsor URL when density exceeds 1.5 or the isTablet resource is
	 * true, otherwise the normal one. For example, density 2.0 gives the large URL, while exactly
	 * 1.5 on a phone keeps the normal one. The value is returned as stored and may be null.
	 */
	public String getMainSponsorImageUrl(Resources resources) {
		float density = resources.getDisplayMetrics().density;
		boolean isTablet = resources.getBoolean(R.bool.isTablet);
		String url = mainsponsor_image_normal;
		if (density > 1.5 || isTablet) {
			url = mainsponsor_image_large;
		}
		return url;
	}

	/**
	 * Applies the same density and tablet rule as getMainSponsorImageUrl to the general sponsor
	 * pair.
	 */
	public String getDefaultSponsorImageUrl(Resources resources) {
		float density = resources.getDisplayMetrics().density;
		boolean isTablet = resources.getBoolean(R.bool.isTablet);
		String url = defaultsponsor_image_normal;
		if (density > 1.5 || isTablet) {
			url = defaultsponsor_image_large;
		}
		return url;
	}

	/**
	 * Rewrites all four URL fields from image_data.sponsors only when image_id is positive and
	 * image_data is present; otherwise the stored URLs, such as those loaded from the database,
	 * stay untouched. Each URL can come back null if the image data has an empty base URL or
	 * extension.
	 */
	@Override
	public void init() {
		if (image_id > 0 && image_data != null) {
			mainsponsor_image_normal = image_data.sponsors.getImageUrl(MAIN_SPONSOR_SMALL);
			mainsponsor_image_large = image_data.sponsors.getImageUrl(MAIN_SPONSOR_LARGE);

			defaultsponsor_image_normal = image_data.sponsors.getImageUrl(GENERAL_SPONSOR_SMALL);
			defaultsponsor_image_large = image_data.sponsors.getImageUrl(GENERAL_SPONSOR_LARGE);
		}
	}

	@Override
	public String toString() {
		return "Sponsor{" +
				"id=" + id +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				", sponsor_level=" + sponsor_level +
				", mainsponsor_image_normal='" + mainsponsor_image_normal + '\'' +
				", mainsponsor_image_large='" + mainsponsor_image_large + '\'' +
				", defaultsponsor_image_normal='" + defaultsponsor_image_normal + '\'' +
				", defaultsponsor_image_large='" + defaultsponsor_image_large + '\'' +
				", isDeleted=" + isDeleted +
				", image_id=" + image_id +
				", image_data=" + image_data +
				'}';
	}

	/**
	 * Mirrors the nested image object in the response; only its sponsors entry is used.
	 */
	private static class ImageData {
		public BaseImageData sponsors;
	}

}
