/*
 * Stores a location as an ORMLite table row and as a Moshi JSON model: its parent id, state, city,
 * address, zip, phone, name and coordinates. Coordinates are kept as strings and compared
 * textually. The class carries the IDeletable flag, and its init step does nothing.
 */
package com.milator.bo;

import com.milator.bo.response.AllDataResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.moshi.Json;

@DatabaseTable
public class Location implements AllDataResponse.IInitializer, IDeletable {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int parent_id;
    @DatabaseField
    private int state;
    @DatabaseField
    private String city;
    @DatabaseField
    private String address;
    @DatabaseField
    private String zip;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String lat;
    /**
     * "long" is a Java keyword, so the JSON "long" key is mapped onto this field.
     */
    @DatabaseField
    @Json(name = "long")
    private String lng;
    @DatabaseField
    private String name;

    /**
     * New instances start flagged true until setDeletable changes it.
     */
    @DatabaseField
    private boolean isDeleted = true;

    public Location() {

    }

    public Location(String city, String name) {
        this.city = city;
        this.name = name;
    }

    /**
     * Compares coordinates as exact strings, so "47.5" and "47.50" count as different places even
     * though they are the same number.
     */
    public boolean equalsWith(Location loc2) {
        return loc2.lat.equals(lat) && loc2.lng.equals(lng);
    }

    /**
     * Joins the parts as zip, space, city, comma, address; for example zip "Z", city "C" and
     * address "A" give "Z C, A". Java string concatenation turns a null part into the text "null".
     */
    public String getAddress(){
        return zip+" "+city+", "+address;
    }

    @Override
    public String toString() {
        return "Location{" +
                ", parent_id=" + parent_id +
                ", state=" + state +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", zip='" + zip + '\'' +
                ", phone='" + phone + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", name='" + name + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    public void setDeletable(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getState() {
        return state;
    }

    public String getCity(){
        return city;
    }

    public String getName(){
        return name;
    }

    public void setLatitude(String lat){
        this.lat = lat;
    }

    public void setLongitude(String lng){
        this.lng = lng;
    }

    public String getLatitude() {
        return lat;
    }

    public String getLongitude() {
        return lng;
    }

    public int getParentId() {
        return parent_id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * No derived fields, so there is nothing to prepare after loading.
     */
    @Override
    public void init() {

    }
}
