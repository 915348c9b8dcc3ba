/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /**
     * The job may run from windowStart to windowEnd seconds after it is scheduled.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad execution window");
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
