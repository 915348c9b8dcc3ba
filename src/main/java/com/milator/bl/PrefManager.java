/*
 * Keeps the app's small persistent settings and sync markers in the default SharedPreferences,
 * behind a singleton that init must create before getInstance is called. Each setter writes
 * through one Editor made in the constructor and commits right away, so the value is on disk when
 * the setter returns. Each getter reads straight from SharedPreferences and falls back to a fixed
 * default when the key is missing. The stored values cover device and push-token details,
 * per-table server times, UI state such as the last room, day and expert-list positions, and
 * feature flags.
 */
package com.milator.bl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.milator.MilatorApplication;
import com.milator.R;

import timber.log.Timber;

public class PrefManager {


    /**
     * These strings are the names stored on disk; renaming one makes earlier saved values
     * unreachable, and its getter then returns the default.
     */
    private static final String FIRST_START = "FIRST_START";
    private static final String LAST_ROOM = "LAST_ROOM";
    private static final String LAST_DAY = "LAST_DAY";
    private static final String CURRENT_COUNTRIES_LANGUAGE = "CURRENT_COUNTRIES_LANGUAGE";
    private static final String IS_SEARCH_BY_NAME_ENABLED = "IS_SEARCH_BY_NAME_ENABLED";
    private static final String IS_PUSH = "IS_PUSH";
    private static final String IS_RATING_ENABLED = "IS_RATING_ENABLED";
    private static final String MOBILE_DEVICE_TYPE = "MOBILE_DEVICE_TYPE";
    private static final String MOBILE_OS_VERSION = "MOBILE_OS_VERSION";
    private static final String KEY_SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    private static final String FAVOURITES_ALERT_SETTING = "FAVOURITES_ALERT_SETTING";

    /**
     * One long value per synced table, each written by its own setter below.
     */
    private static final String CONFERENCES_SERVER_TIME = "CONFERENCES_SERVER_TIME";
    private static final String DAYS_SERVER_TIME = "DAYS_SERVER_TIME";
    private static final String ROOMS_SERVER_TIME = "ROOMS_SERVER_TIME";
    private static final String LOCATIONS_SERVER_TIME = "LOCATIONS_SERVER_TIME";
    private static final String PROGRAMS_SERVER_TIME = "PROGRAMS_SERVER_TIME";
    private static final String EXPERTS_SERVER_TIME = "EXPERTS_SERVER_TIME";
    private static final String EXPERTS_TYPES_SERVER_TIME = "EXPERT_TYPES_SERVER_TIME";
    private static final String PROGRAMS_EXPERTS_SERVER_TIME = "GET_EXPERT_TYPES_SERVER_TIME";
    private static final String SPONSORS_SERVER_TIME = "SPONSORS_SERVER_TIME";
    private static final String SERVER_DATA_IS_SYNCED = "SERVER_DATA_IS_SYNCED";
    private static final String MOBILE_TOKEN = "MOBILE_TOKEN";
    private static final String MOBILE_TOKEN_IS_GENERATED = "MOBILE_TOKEN_IS_GENERATED";

    private static final String EXPERT_VISIBLE_POSITION = "experts_item_pos";
    private static final String EXPERT_SCROLL_POSITION = "experts_scroll_pos";

    /**
     * Null until init runs; each further init call replaces it with a new instance.
     */
    private static PrefManager instance;

    private SharedPreferences sharedPreferences;
    /**
     * Every setter shares this editor; each put is followed by commit, so no change is left
     * pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Throws a RuntimeException instead of returning null when init has not run yet.
     */
    public static PrefManager getInstance() {
        if (instance == null)
            throw new RuntimeException("Please init");
        return instance;
    }

    /**
     * Must run before any getInstance call; calling it again builds a new instance over the same
     * default preferences.
     */
    public static void init(Context context) {
        instance = new PrefManager(context);
    }

    protected PrefManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One Editor is created here and reused for the object's whole lifetime.
        editor = sharedPreferences.edit();
    }

    /**
     * The token and the generated flag go out in a single commit, so on disk they never disagree;
     * no method in this class clears the flag again.
     */
    public void setMobileToken(String aToken) {
        editor.putString(MOBILE_TOKEN, aToken);
        editor.putBoolean(MOBILE_TOKEN_IS_GENERATED, true);
        editor.commit();
        // Reads the flag back after commit and logs it, as a check that the write was stored.
        Timber.d("setMobileToken: %b",sharedPreferences.getBoolean(MOBILE_TOKEN_IS_GENERATED,false));
    }

    public String getMobileToken() {
        // Returns an empty string, not null, when no token was saved.
        return sharedPreferences.getString(MOBILE_TOKEN, "");
    }

    public boolean isMobileTokenIsGenerated() {
        return sharedPreferences.getBoolean(MOBILE_TOKEN_IS_GENERATED, false);
    }

    public boolean isPushTokenSent() {
        return sharedPreferences.getBoolean(KEY_SENT_TOKEN_TO_SERVER, false);
    }

    public void setPushTokenSent(boolean isSent) {
        editor.putBoolean(KEY_SENT_TOKEN_TO_SERVER, isSent);
        editor.commit();
    }

    public void setMobileDeviceDetails(String aDeviceType, int aOsVersion) {
        editor.putString(MOBILE_DEVICE_TYPE, aDeviceType);
        editor.putInt(MOBILE_OS_VERSION, aOsVersion);
        editor.commit();
    }

    public String getTypeOfDevice() {
        return sharedPreferences.getString(MOBILE_DEVICE_TYPE, "");
    }

    public int getVersionOfOs() {
        // Returns API level 14 when no version has been stored.
        return sharedPreferences.getInt(MOBILE_OS_VERSION, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }


    public void setFavouritesAlertTime(long aAlertTime) {
        editor.putLong(FAVOURITES_ALERT_SETTING, aAlertTime);
        editor.commit();
    }

    public long getFavouritesAlertTime() {
        // Returns zero when unset; ProgramManager.updateProgramList re-checks alerts only when
        // this value is above zero.
        return sharedPreferences.getLong(FAVOURITES_ALERT_SETTING, 0);
    }

    public void setServerDataIsSynced(boolean serverDataIsSynced) {
        editor.putBoolean(SERVER_DATA_IS_SYNCED, serverDataIsSynced);
        editor.commit();
    }

    public boolean isServerDataIsSynced() {
        return sharedPreferences.getBoolean(SERVER_DATA_IS_SYNCED, false);
    }

    public void setConferencesServerTime(long aConferenceServerTime) {
        editor.putLong(CONFERENCES_SERVER_TIME, aConferenceServerTime);
        editor.commit();
    }

    public void setDaysServerTime(long aDaysServerTime) {
        editor.putLong(DAYS_SERVER_TIME, aDaysServerTime);
        editor.commit();
    }

    public void setRoomsServerTime(long aRoomsServerTime) {
        editor.putLong(ROOMS_SERVER_TIME, aRoomsServerTime);
        editor.commit();
    }

    public void setLocationsServerTime(long aLocationsServerTime) {
        editor.putLong(LOCATIONS_SERVER_TIME, aLocationsServerTime);
        editor.commit();
    }

    public void setExpertTypesServerTime(long expertTypesServerTime) {
        editor.putLong(EXPERTS_TYPES_SERVER_TIME, expertTypesServerTime);
        editor.commit();
    }

    public void setSponsorsServerTime(long aSponsorsServerTime) {
        editor.putLong(SPONSORS_SERVER_TIME, aSponsorsServerTime);
        editor.commit();
    }

    public void setProgramsServerTime(long aProgramsServerTime) {
        editor.putLong(PROGRAMS_SERVER_TIME, aProgramsServerTime);
        editor.commit();
    }

    public void setExpertsServerTime(long aExpertsServerTime) {
        editor.putLong(EXPERTS_SERVER_TIME, aExpertsServerTime);
        editor.commit();
    }

    public void setProgramsExpertsServerTime(long aProgramsExpertsServerTime) {
        // A different key from the one setExpertTypesServerTime uses.
        editor.putLong(PROGRAMS_EXPERTS_SERVER_TIME, aProgramsExpertsServerTime);
        editor.commit();
    }

    public boolean isPush() {
        // Defaults to true, and no method in this class writes IS_PUSH.
        return sharedPreferences.getBoolean(IS_PUSH, true);
    }

    public boolean isFirstStart() {
        // Stays true until initFirstStart stores false.
        return sharedPreferences.getBoolean(FIRST_START, true);
    }

    public void initFirstStart() {
        editor.putBoolean(FIRST_START, false);
        editor.commit();
    }

    /**
     * The caller supplies the key, so several last-modify values can be kept side by side; returns
     * null for a key that was never written.
     */
    public String getConferenceLastModifyTime(String aLastModify) {
        return sharedPreferences.getString(aLastModify, null);
    }

    public void setConferenceLastModifyTime(String aLastModifyKey, String aLastModifyValue) {
        editor.putString(aLastModifyKey, aLastModifyValue);
        editor.commit();
    }

    public String getLastRoom() {
        // Needs MilatorApplication's context to read the string resource; that localized all-rooms
        // label is the fallback when no room has been saved.
        String allRooms = MilatorApplication.getContext().getResources().getString(R.string.room_all_section_text);
        return sharedPreferences.getString(LAST_ROOM, allRooms);
    }

    public void setLastRoom(String aRoomName) {
        editor.putString(LAST_ROOM, aRoomName);
        editor.commit();
    }

    public String getLastDay() {
        // Null means no day has been chosen yet.
        return sharedPreferences.getString(LAST_DAY, null);
    }

    public void setLastDay(String aDayDate) {
        editor.putString(LAST_DAY, aDayDate);
        editor.commit();
    }

    public String getCurrentCountriesNameLanguage() {
        return sharedPreferences.getString(CURRENT_COUNTRIES_LANGUAGE, null);
    }

    public void setCurrentCountriesNameLanguage(String aLanguage) {
        editor.putString(CURRENT_COUNTRIES_LANGUAGE, aLanguage);
        editor.commit();
    }

    public boolean isSearchByNameEnabled() {
        // Defaults to true when never set, as the rating flag below does too.
        return sharedPreferences.getBoolean(IS_SEARCH_BY_NAME_ENABLED, true);
    }

    public void setIsSearchByNameEnabled(boolean isEnabled) {
        editor.putBoolean(IS_SEARCH_BY_NAME_ENABLED, isEnabled);
        editor.commit();
    }


    public void setIsRatingEnabled(boolean isEnabled) {
        editor.putBoolean(IS_RATING_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isRatingEnabled() {
        return sharedPreferences.getBoolean(IS_RATING_ENABLED, true);
    }

    public void setExpertsLastVisiblePosition(int aExpertsVisiblePosition) {
        editor.putInt(EXPERT_VISIBLE_POSITION, aExpertsVisiblePosition);
        editor.commit();
    }

    public void setExpertsLastScrollPosition(int aExpertsLastScrollPosition) {
        editor.putInt(EXPERT_SCROLL_POSITION, aExpertsLastScrollPosition);
        editor.commit();
    }

    public int getExpertsLastVisiblePosition() {
        // Both expert-list positions default to 0, the top of the list.
        return sharedPreferences.getInt(EXPERT_VISIBLE_POSITION, 0);
    }

    public int getExpertsLastScrollPosition() {
        return sharedPreferences.getInt(EXPERT_SCROLL_POSITION, 0);
    }

}
