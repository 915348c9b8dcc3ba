/*
 * Handles incoming Firebase Cloud Messaging messages. It reads the "message" entry from the data
 * payload and, if it is present and push is enabled in PrefManager, posts a notification showing
 * the text. Tapping the notification opens MainActivity with the message attached.
 */
package com.milator.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.milator.R;
import com.milator.bl.PrefManager;
import com.milator.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.log.Timber;

public class GCMReceiverService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();
        // The raw Map is cast to String, and a missing key yields null, which showNotification
        // ignores.
        final String msg = (String) data.get("message");
        Timber.d("From: %s\nMessage: %s", from, msg);

        showNotification(msg);

    }

    private void showNotification(String message) {
        if (message != null && PrefManager.getInstance().isPush()) {

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            Intent newsFeedIntent = new Intent(this, MainActivity.class);
            newsFeedIntent.putExtra(MainActivity.EXTRA_GCM_MESSAGE, message);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the stack,
            // delivering the message to it rather than creating a new instance.
            newsFeedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // With request code 0 and FLAG_UPDATE_CURRENT, every push shares one PendingIntent,
            // and each new message overwrites its extra.
            PendingIntent newsFeedPendingIntent = PendingIntent.getActivity(
                    this, 0, newsFeedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_l : R.mipmap.ic_launcher;
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(icon)
                            .setTicker(message)
                            .setContentTitle(message)
                            .setContentText("")
                            .setContentIntent(newsFeedPendingIntent)
                            .setAutoCancel(true);

            builder.setSound(Uri.parse(
                                "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_sound));

            // The fixed id 0 makes each new push replace the previous push notification rather
            // than stacking.
            notificationManager.notify(0, builder.build());

        }
    }
}
