/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
