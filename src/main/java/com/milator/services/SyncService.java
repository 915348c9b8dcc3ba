/*
 * Recurring job that refreshes all server data through ServerManager every 90 to 120 seconds while
 * any network is available. startSync schedules it, and each run starts UpdateAllDataTask on a
 * background thread. The Callback reports success so jobFinished can ask for a retry after a
 * failure. EmptyConferenceCheckerService reuses the same Callback interface.
 */
package com.milator.services;

import android.content.Context;
import android.os.AsyncTask;

import com.milator.bl.ServerManager;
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
import java.text.DateFormat;
import java.util.Date;

import timber.log.Timber;

public class SyncService extends JobService {

    public static final String TAG_SYNC_SERVICE = "sync_tag";

    private static final int UPDATE_PERIOD_SECONDS = 90;
    private static final int SECONDS_CAN_START_BEFORE_UPDATE = 30;

    private AsyncTask<Void, Void, Boolean> task;

    public static void startSync(Context context) {

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The execution window opens 90 seconds out and closes 30 seconds later, at 120. A fixed
        // tag with setReplaceCurrent keeps one job however often this is called.
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(SyncService.class)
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
        // Used only for logging. It assumes the window opens on time, though the dispatcher may
        // run the job up to 30 seconds later.
        final long nextSyncTimeMillis = System.currentTimeMillis() + (UPDATE_PERIOD_SECONDS * 1000L);

        Timber.d("Next sync at: %s",
                DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date(nextSyncTimeMillis)));

        task = new UpdateAllDataTask(new Callback() {
            @Override
            public void onDone(boolean success) {
                // A failed run asks the dispatcher to retry it.
                jobFinished(jobParameters, !success);
            }
        }, getApplicationContext());
        task.execute();
        // Returning true keeps the job open until the task's callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (task != null) {
            task.cancel(true);
        }
        // A cancelled task skips onPostExecute, so no callback follows. Returning true asks for a
        // reschedule.
        return true;
    }

    public interface Callback {
        void onDone(boolean success);
    }

    public static class UpdateAllDataTask extends AsyncTask<Void, Void, Boolean> {

        private final Callback callback;
        /**
         * A weak reference, so a pending task does not keep the application context reachable.
         */
        private final WeakReference<Context> context;

        public UpdateAllDataTask(Callback callback, Context context) {
            this.callback = callback;
            this.context = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            try {
                ServerManager.getInstance().updateAllServerData(context.get());
            } catch (SQLException | IOException e) {
                // Only SQLException and IOException are turned into a failed run. Other exceptions
                // are not caught here.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            callback.onDone(success);
        }

    }
}
