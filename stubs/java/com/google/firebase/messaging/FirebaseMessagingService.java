/*
 * Stand-in for Firebase's messaging service, which no registry serves: a host (the push service
 * or a test) starts it with MESSAGING_EVENT, the sender in the extra "from" and every other
 * string extra as the message's data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_FROM = "from";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (!EXTRA_FROM.equals(key) && extras.get(key) instanceof String) {
                        data.put(key, extras.getString(key));
                    }
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_FROM), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
