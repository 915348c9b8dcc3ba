/*
 * JobIntentService that fetches the current Firebase instance-ID token and hands it to a
 * PushTokenTask. It records in PrefManager whether sending went ahead, and stores false on any
 * exception. Work is enqueued through the static enqueueWork under one fixed job id.
 */
package com.milator.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.milator.async.PushTokenTask;
import com.milator.bl.PrefManager;
import com.google.firebase.iid.FirebaseInstanceId;

import timber.log.Timber;

public class RegistrationIntentService extends JobIntentService {

    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PrefManager prefManager = PrefManager.getInstance();
        try {
            // String literals are interned, so every run locks the same object and token fetches
            // in this process run one at a time.
            synchronized ("RegIntentService") {
                String token = FirebaseInstanceId.getInstance().getToken();
                sendRegistrationToServer(token);
                // The flag is set once the task is started, because this method does not wait for
                // the task's outcome.
                prefManager.setPushTokenSent(true);
            }
        } catch (Exception e) {
            Timber.d(e, "Failed to complete token refresh");
            prefManager.setPushTokenSent(false);
        }
    }

    private void sendRegistrationToServer(String token) {
        PushTokenTask pushTokenTask = new PushTokenTask(token);
        pushTokenTask.execute();
    }
}
