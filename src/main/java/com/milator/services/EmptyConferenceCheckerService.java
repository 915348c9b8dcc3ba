/*
 * Recurring background job that keeps downloading server data until the configured conference
 * exists with a non-empty name. startSync schedules it with Firebase JobDispatcher. Each run
 * starts UpdateConferenceTask, which downloads everything and then loads conference
 * Config.CONFERENCE_ID. When the conference is valid, the task broadcasts "ConferenceValidated"
 * locally, and in every case it reports back through the shared SyncService.Callback so the job
 * can finish, asking for a retry when not validated.
 */
package com.milator.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.milator.Config;
import com.milator.bl.ConferencesManager;
import com.milator.bl.ServerManager;
import com.milator.bo.Conference;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

import timber.log.Timber;

public class EmptyConferenceCheckerService extends JobService {

    public static final String TAG_SYNC_SERVICE = "empty_sync_tag";

    private static final int UPDATE_PERIOD_SECONDS = 90;
    private static final int SECONDS_CAN_START_BEFORE_UPDATE = 30;

    private UpdateConferenceTask task;

    public static void startSync(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // Runs 90 to 120 seconds out, on any network. setReplaceCurrent with a fixed tag means
        // repeated startSync calls keep a single scheduled job.
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(EmptyConferenceCheckerService.class)
                .setTag(TAG_SYNC_SERVICE)
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.executionWindow(UPDATE_PERIOD_SECONDS, UPDATE_PERIOD_SECONDS + SECONDS_CAN_START_BEFORE_UPDATE))
                .setReplaceCurrent(true)
                .build());
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // A conference that is not yet valid asks the dispatcher to retry the check.
        task = new UpdateConferenceTask(new SyncService.Callback() {
            @Override
            public void onDone(boolean validated) {
                jobFinished(jobParameters, !validated);
            }
        }, getApplicationContext());
        task.execute();
        // Returning true tells the dispatcher the work continues on another thread, so jobFinished
        // must later come from the callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so the callback never calls jobFinished.
            // Returning true asks the dispatcher to reschedule the job.
            task.cancel(true);
        }
        return true;
    }

    /**
     * Static nested class holding the Context only weakly, so the task does not keep it alive.
     */
    public static class UpdateConferenceTask extends AsyncTask<Void, Void, Boolean> {
        private final SyncService.Callback callback;
        private final WeakReference<Context> context;

        public UpdateConferenceTask(SyncService.Callback callback, Context context) {
            this.callback = callback;
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                // A failed download is only logged. The check below still reads the local store,
                // so a conference saved earlier can still validate.
                ServerManager.getInstance().downloadAllServerData();
            } catch (IOException | SQLException e) {
                Timber.e(e);
            }

            Conference conference = null;
            try {
                conference = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);

            } catch (SQLException e) {
                Timber.e(e, "Failed to get conference");
            }

            // A null conference, a null name or an empty name all count as not validated.
            return conference != null && (conference.getName() != null && !conference.getName().isEmpty());
        }

        @Override
        protected void onPostExecute(Boolean isConferenceValidated) {
            if (isConferenceValidated) {
                // Local receivers registered for this action learn that the conference data is
                // ready.
                LocalBroadcastManager.getInstance(context.get()).sendBroadcast(new Intent("ConferenceValidated"));
            }

            callback.onDone(isConferenceValidated);
        }
    }
}
