/*
 * Stand-in for the Crashlytics crash reporter, which no registry serves: once Fabric has started
 * it with reporting on, it writes the keys and exceptions it is given to the log under the tag
 * "Crashlytics" instead of sending them.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
    public static final String TAG = "Crashlytics";

    private static volatile Crashlytics started;
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        started = core.isDisabled() ? null : this;
    }

    public static void setInt(String key, int value) {
        report("key " + key + " = " + value, null);
    }

    public static void setString(String key, String value) {
        report("key " + key + " = " + value, null);
    }

    public static void logException(Throwable throwable) {
        report("non-fatal", throwable);
    }

    private static void report(String message, Throwable throwable) {
        if (started != null) {
            Log.i(TAG, message, throwable);
        }
    }

    public static final class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
