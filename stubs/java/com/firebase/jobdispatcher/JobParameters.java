/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

public final class JobParameters {
    final Job job;
    final int startId;

    JobParameters(Job job, int startId) {
        this.job = job;
        this.startId = startId;
    }

    public String getTag() {
        return job.tag;
    }
}
