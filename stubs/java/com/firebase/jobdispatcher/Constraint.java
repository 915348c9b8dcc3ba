/*
 * Stand-in for the Firebase JobDispatcher, which no registry serves: a plain scheduler that
 * keeps each job as an alarm and starts the job's service when its window opens.
 */
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
