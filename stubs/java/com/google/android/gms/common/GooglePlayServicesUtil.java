/*
 * Stand-in for Google Play services' availability check, which no registry serves: the map
 * stand-in is always there, so the services count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
