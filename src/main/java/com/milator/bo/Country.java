/*
 * Country record stored with ORMLite and parsed with Moshi; it exposes only the country name.
 */
package com.milator.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.moshi.Json;

@DatabaseTable
public class Country implements IDeletable {

    @DatabaseField(id = true) private int id;

    /**
     * The JSON key "name" is read into the country field.
     */
    @Json(name = "name")
    @DatabaseField private String country;

    /**
     * transient keeps Moshi from reading or writing this field.
     */
    @DatabaseField private final transient String country_code = null;
    /**
     * New instances start as deletable (true) until setDeletable changes it.
     */
    @DatabaseField private boolean isDeleted = true;
    @DatabaseField private String orszag;

    public Country() {
        // Enable bean-construction
    }


    public Country(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "Country{" +
                ", country='" + country + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    @Override
    public void setDeletable(boolean isDeletable) {
        this.isDeleted = isDeletable;
    }

    public String getCountry() {
        return country;
    }

}
