/*
 * Sets up process-wide singletons when the app starts, in this order: database connector,
 * preferences, an optional mobile token task, Crashlytics reporting, Timber logging routed to it,
 * the job manager, and push registration. The static application context is stored here for
 * getContext, and the network-dependent steps run only if a network was active at startup.
 */
package com.milator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.milator.async.GenerateMobileTokenTask;
import com.milator.bc.DataBaseConnector;
import com.milator.bl.MilaTorJobCreator;
import com.milator.bl.PrefManager;
import com.milator.helper.MilatorHelper;
import com.milator.services.RegistrationIntentService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evernote.android.job.JobManager;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

/**
 * Database and shared preferences created here should be singletons accessible from anywhere in the project
 */
public class MilatorApplication extends Application {


    private static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();

        //Create database for singleton use
        applicationContext = getApplicationContext();
        DataBaseConnector.init(applicationContext);

        //Create preferences for singleton use
        PrefManager.init(applicationContext);
        // getInstance relies on the init call just above.
        PrefManager prefs = PrefManager.getInstance();
        prefs.setMobileDeviceDetails(Build.DEVICE, Build.VERSION.SDK_INT);

        boolean isInternetConnect = MilatorHelper.isActiveNetwork(this);
        // The token task starts only while the preference flag says no token was generated and the
        // network check succeeded.
        if (!prefs.isMobileTokenIsGenerated() && isInternetConnect) {
            new GenerateMobileTokenTask().execute();
        }


        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build();

        // Initialize Fabric with Crashlytics enabled.
        Fabric.with(this, crashlyticsKit);
        // Planted after Fabric.with, so Crashlytics is set up by the time the tree forwards to it.
        Timber.plant(new CrashlyticsTree());
        JobManager.create(this).addJobCreator(new MilaTorJobCreator());

        // Push registration is queued only when online and the preference says the token has not
        // been sent yet.
        if (isInternetConnect && !prefs.isPushTokenSent()) {
            RegistrationIntentService.enqueueWork(this,
                    new Intent(this, RegistrationIntentService.class));
        }
    }


    /**
     * Locks an activity to portrait when the portrait_only boolean resource is true.
     */
    public static void setOrientation(Activity activity) {
        // on tablets, where portrait_only resource is false, the orientation is left unchanged
        boolean portraitOnly = activity.getResources().getBoolean(R.bool.portrait_only);
        if (portraitOnly) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Used as static context
    public static Context getContext() {
        // Null until onCreate has run.
        return applicationContext;
    }

    private static class CrashlyticsTree extends Timber.Tree {

        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        @Override
        protected void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t) {
            // VERBOSE through WARN are dropped; every other priority, such as ERROR or ASSERT, is
            // reported with its priority, tag and message set as Crashlytics keys.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO
                    || priority == Log.WARN) {
                return;
            }

            Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority);
            Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag);
            Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message);

            // Without a throwable, the message is wrapped in a new Exception so a non-fatal is
            // still recorded.
            if (t == null) {
                Crashlytics.logException(new Exception(message));
            } else {
                Crashlytics.logException(t);
            }
        }
    }
}
