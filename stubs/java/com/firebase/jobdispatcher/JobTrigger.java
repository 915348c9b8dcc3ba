/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

public final class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
