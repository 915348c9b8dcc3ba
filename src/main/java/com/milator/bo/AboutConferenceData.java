/*
 * Immutable holder that bundles a conference with its location, country and a date string, so they
 * travel together as one value.
 */
package com.milator.bo;

public class AboutConferenceData {

    public final Conference conference;
    public final Location location;
    public final Country country;
    public final String date;

    public AboutConferenceData(Conference conference, Location location, Country country, String date) {
        this.conference = conference;
        this.location = location;
        this.country = country;
        this.date = date;
    }
}
