/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
