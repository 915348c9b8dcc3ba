/*
 * Broadcast receiver that turns a scheduled alarm into a reminder notification for one program.
 * getIntent builds the Intent that carries the program id and an immediate-start flag. onReceive
 * looks the program up through ProgramManager and calls showNotification only if the program has
 * not started yet. showNotification builds a custom RemoteViews notification that opens
 * MainActivity, then marks the program as alerted and saves it. All start times here are Unix
 * seconds.
 */
package com.milator.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.milator.Config;
import com.milator.R;
import com.milator.bl.ProgramManager;
import com.milator.bo.Program;
import com.milator.bo.Room;
import com.milator.ui.MainActivity;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String EXTRA_PROGRAM_ID = "programId";
    private static final String EXTRA_IS_START_IMMEDIATELY = "is_start_immediately";

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // getInt returns 0 when the extra is absent, so a lookup for id 0 follows.
        int programId = intent.getExtras().getInt(EXTRA_PROGRAM_ID);
        Program program = ProgramManager.getInstance().getProgramById(programId);

        // Unknown ids and programs already under way, for example when an alarm fires late,
        // produce no reminder.
        if (program != null && !isProgramStarted(program)) {
            showNotification(context, program);
        }
    }

    /**
     * Compares in seconds, since millis are divided by 1000. The test is strictly greater, so at
     * the exact start second the program still counts as not started and gets the immediate-start
     * title.
     */
    private boolean isProgramStarted(Program program) {
        long timeNow = System.currentTimeMillis() / 1000L;
        return timeNow > program.getStartTime();
    }

    private void showNotification(Context context, Program program) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent alarmIntent = MainActivity.getIntent(context, program.getId(), true);
            // Using the program id as request code gives each program its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one for the same program.
            PendingIntent pendingIntent = PendingIntent.getActivity(context
                    , program.getId()
                    , alarmIntent
                    , PendingIntent.FLAG_UPDATE_CURRENT
            );

            long minutesLeftUntilFavouritesStart = getMinutesLeftUntil(program);

            // Minutes are truncated. 59 seconds left gives 0 and picks the immediate-start title,
            // while 150 seconds left gives 2.
            String notificationTitle = minutesLeftUntilFavouritesStart == 0
                    ? context.getString(R.string.favourites_alert_notification_text_title_immediately_start)
                    : context.getString(R.string.favourites_alert_notification_text_title, minutesLeftUntilFavouritesStart);

            // A missing room is shown as an empty name rather than failing the notification.
            Room favouritesRoom = ProgramManager.getInstance().getRoomBy(program.getRoomId());

            String notificationText = context.getString(R.string.favourites_alert_notification_text
                    , favouritesRoom != null ? favouritesRoom.getName() : ""
                    , Config.TIME_FORMAT.format(new Date(program.getStartTimestamp() * 1000L)));

            String notificationSubtext = context.getString(R.string.favourites_alert_notification_subtext, program.getName());

            // Build custom reminder view
            RemoteViews reminderView = new RemoteViews(context.getPackageName(), R.layout.view_reminder_notification);
            reminderView.setTextViewText(R.id.notif_titleTv, notificationTitle);
            reminderView.setTextViewText(R.id.notif_subtitleTv, notificationText);
            reminderView.setTextViewText(R.id.notif_subsubtitleTv, notificationSubtext);

            int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_l : R.mipmap.ic_launcher;


            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setTicker(program.getName())
                    .setContent(reminderView)
                    .setContentIntent(pendingIntent)
                    .setSound(Uri.parse(
                            "android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound))
                    .setAutoCancel(true)
                    .build();

            // The program id is the notification id, so a repeated alarm for the same program
            // replaces its notification instead of stacking a second one.
            notificationManager.notify(program.getId(), notification);

            // Only SQLException is caught. If saving fails, the notification is already posted but
            // the alerted flag is not stored, and the error is only logged.
            program.setFavouriteAlerted(true);
            ProgramManager.getInstance().updateProgram(program);

        } catch (SQLException ex) {
            Timber.e(ex, "Database exception in show notification");
        }
    }

    /**
     * Example: start 1000 s and now 880 s give 120 s, which TimeUnit converts to 2 minutes,
     * truncating any remainder. It is reached only after isProgramStarted returned false, so the
     * difference is normally zero or positive.
     */
    private long getMinutesLeftUntil(Program program) {
        long currentTime = System.currentTimeMillis() / 1000L;
        long startTime = program.getStartTime();

        Timber.d("start time: %s",
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date(startTime * 1000L)));

        long timeLeftSeconds = startTime - currentTime;
        return TimeUnit.MINUTES.convert(timeLeftSeconds, TimeUnit.SECONDS);
    }

    /**
     * Builds the Intent that addresses this receiver. The immediate-start flag is stored under its
     * own key, but onReceive reads only the program id.
     */
    public static Intent getIntent(Context context, int programId, boolean isImmediateStart) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(EXTRA_PROGRAM_ID, programId);
        alarmIntent.putExtra(EXTRA_IS_START_IMMEDIATELY, isImmediateStart);
        return alarmIntent;
    }
}
