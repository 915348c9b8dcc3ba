/*
 * Schedules and runs a background job that sends one program's rating to the server. start puts
 * the program id into the job extras and schedules the request. onRunJob later reads that id back,
 * looks the program up and returns success, retry or failure to the job library.
 */
package com.milator.bl;

import android.support.annotation.NonNull;

import com.milator.bc.ServerConnector;
import com.milator.bo.Program;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.io.IOException;

import timber.log.Timber;

public class RatingJob extends Job {

    private static final String EXTRA_PROGRAM_ID = "program_id";
    public static final String TAG = "job_rating_tag";

    public static void start(int programId) {
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putInt(RatingJob.EXTRA_PROGRAM_ID, programId);
        // The job may run from 1 ms to 120000 ms (two minutes) after scheduling, and only once
        // some network is available.
        new JobRequest.Builder(RatingJob.TAG).setExecutionWindow(1, 120000).setRequiredNetworkType(JobRequest.NetworkType.ANY).setExtras(bundle).build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        PersistableBundleCompat bundle = params.getExtras();
        int programId = bundle.getInt(EXTRA_PROGRAM_ID, -1);
        Program program = ProgramManager.getInstance().getProgramById(programId);

        if (program != null) {
            try {
                boolean isRatingOk = ServerConnector.getInstance().sendRating(program);
                return isRatingOk ? Result.SUCCESS : Result.RESCHEDULE;
            } catch (IOException ex) {
                Timber.e(ex);
                return Result.RESCHEDULE;
            }
        } else {
            // Reached when no program matches the id, including the -1 default for a missing
            // extra, so a retry could not succeed.
            return Result.FAILURE;
        }
    }

}
