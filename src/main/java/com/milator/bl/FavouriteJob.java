/*
 * Background job, run by the android-job library, that sends one favourited program to the server.
 * start schedules it with the program id in its extras. onRunJob looks the program up locally and
 * reports success, asks for a retry, or fails.
 */
package com.milator.bl;

import android.support.annotation.NonNull;

import com.milator.bc.ServerConnector;
import com.milator.bo.Program;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FavouriteJob extends Job {
	public static final String TAG = "job_fav_tag";
	private static final String EXTRA_PROGRAM_ID = "program_id";

	public static void start(int programId) {
		final PersistableBundleCompat extras = new PersistableBundleCompat();
		extras.putInt(EXTRA_PROGRAM_ID, programId);

		// May run from 1 ms up to 120 seconds after scheduling, and only when some network
		// connection is available.
		new JobRequest.Builder(TAG)
			.setExecutionWindow(1L, TimeUnit.SECONDS.toMillis(120L))
			.setRequiredNetworkType(JobRequest.NetworkType.ANY)
			.setExtras(extras)
			.build()
			.schedule();
	}

	@NonNull
	@Override
	protected Result onRunJob(Params params) {
		// A missing extra yields -1. When no program is found, the job fails without rescheduling;
		// a false server reply or an IOException reschedules it instead.
		int programId = params.getExtras().getInt(EXTRA_PROGRAM_ID, -1);

		Program program = ProgramManager.getInstance().getProgramById(programId);

		if (program != null) {
			try {
				final boolean isSuccess = ServerConnector.getInstance().sendFavourite(program);
				return isSuccess
					? Result.SUCCESS
					: Result.RESCHEDULE;
			} catch (IOException io) {
				Timber.e(io);
				return Result.RESCHEDULE;
			}
		}

		return Result.FAILURE;
	}
}
