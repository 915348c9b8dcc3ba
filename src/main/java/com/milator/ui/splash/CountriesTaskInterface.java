/*
 * Callbacks a countries-update task uses to report success or failure to its owner.
 */
package com.milator.ui.splash;

public interface CountriesTaskInterface {
    void startMilator();
    void exceptionHappenedOnTask(Exception e);
}
