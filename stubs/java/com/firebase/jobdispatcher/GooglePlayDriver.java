/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_RECURRING = "recurring";
    static final String EXTRA_WINDOW_START = "window_start";
    static final String EXTRA_WINDOW_END = "window_end";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(Job job) {
        Intent intent = new Intent(context, job.service)
                .setAction(ACTION_EXECUTE)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_RECURRING, job.recurring)
                .putExtra(EXTRA_WINDOW_START, job.trigger.windowStart)
                .putExtra(EXTRA_WINDOW_END, job.trigger.windowEnd);
        PendingIntent operation = PendingIntent.getService(context, job.tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This stub sets an AlarmManager alarm for the job's window, unlike the library's driver,
        // which hands the job to Google Play services to run.
        alarmManager.setWindow(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + job.trigger.windowStart * 1000L,
                (job.trigger.windowEnd - job.trigger.windowStart) * 1000L, operation);
    }

    static Job jobFrom(Intent intent) {
        return new Job.Builder()
                .setService(serviceClass(intent))
                .setTag(intent.getStringExtra(EXTRA_TAG))
                .setRecurring(intent.getBooleanExtra(EXTRA_RECURRING, false))
                .setTrigger(new JobTrigger(intent.getIntExtra(EXTRA_WINDOW_START, 0),
                        intent.getIntExtra(EXTRA_WINDOW_END, 0)))
                .build();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends JobService> serviceClass(Intent intent) {
        try {
            return (Class<? extends JobService>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
