/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * @return true while the work goes on in the background, until jobFinished is called.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GooglePlayDriver.ACTION_EXECUTE.equals(intent.getAction())) {
            JobParameters parameters = new JobParameters(GooglePlayDriver.jobFrom(intent), startId);
            if (!onStartJob(parameters)) {
                jobFinished(parameters, false);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * A recurring job gets its next window whether or not the run succeeded; then the service
     * stops. This stand-in does not retry a finished run, so needsReschedule changes nothing.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job.job.recurring) {
            new GooglePlayDriver(this).schedule(job.job);
        }
        stopSelf(job.startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
