/*
 * Maps a job tag to a new job instance: the rating and favourite tags each get a fresh job, and
 * any other tag gets null.
 */
package com.milator.bl;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class MilaTorJobCreator implements JobCreator {

	@Override
	public Job create(String tag) {
		switch (tag) {
			case RatingJob.TAG:
				return new RatingJob();
			case FavouriteJob.TAG:
				return new FavouriteJob();
			default:
				return null;
		}
	}
}
