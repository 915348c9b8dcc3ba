/*
 * Holds app-wide constants: the database name, the conference endpoint and id, a shared HH:mm time
 * format, sync alarm delays, and a mutable flag for whether the app is in the foreground.
 */
package com.milator;

import java.text.SimpleDateFormat;

public class Config {

    public static final String DB_NAME = "milator_db";
    public static final String CONFERENCE_DOMAIN = "http://conference.example/";
    public static final int CONFERENCE_ID = 9;
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    /**
     * Two days in milliseconds: 2 × 24 × 3,600,000 = 172,800,000.
     */
    public static final long BEFORE_AFTER_DAY = 2 * 24 * 3600000L;

    public static final long FAV_AND_RATE_SYNC_ALARM_TRIGGER_AT_MILLIS = 3_600_000L; // 1 hour
    public static final long UPDATE_SERVER_DATA_SYNC_ALARM_TRIGGER_AT_MILLIS = 90_000L; // 90 seconds

    public static boolean isAppInForeground;
}
