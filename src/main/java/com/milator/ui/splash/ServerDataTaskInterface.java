/*
 * Callbacks the server-download task uses to report completion or an error to its owner.
 */
package com.milator.ui.splash;

public interface ServerDataTaskInterface {
    void startMilator();
    void exceptionHappenedOnTask(Exception e);
}
