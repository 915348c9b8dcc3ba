/*
 * Reacts to a Firebase instance-ID token refresh by queuing RegistrationIntentService work, which
 * fetches the new token and sends it to the server.
 */
package com.milator.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

public class GCMInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Timber.d("onTokenRefresh was run");

        RegistrationIntentService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
    }
}
