/*
 * Stand-in for Firebase instance id, which no registry serves: the push service's token is made
 * once per installation and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new FirebaseInstanceId(context.getApplicationContext());
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseInitProvider has not run");
        }
        return instance;
    }

    /**
     * This stub makes the token locally as a random UUID and never returns null, unlike Firebase,
     * which gets the token from its servers and returns null until it is available.
     */
    public synchronized String getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
