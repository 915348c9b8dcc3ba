/*
 * Downloads locale data on a background thread and then tells its owner to continue starting up,
 * or passes the exception on. Once onStop clears the owner, any later result is ignored.
 */
package com.milator.ui.splash;

import com.milator.async.SafeAsyncTask;
import com.milator.bc.ServerConnector;

public class UpdateCountriesTask extends SafeAsyncTask<Void, Void, Void> {
    private CountriesTaskInterface owner;

    public UpdateCountriesTask(CountriesTaskInterface owner) {
        this.owner = owner;
    }

    @Override
    protected Void doWorkInBackground(Void... args) throws Exception {
        ServerConnector.getInstance().downloadLocaleData();
        return null;
    }

    @Override
    protected void onSuccess(Void data) {
        super.onSuccess(data);
        if (owner != null) {
            owner.startMilator();
        }
    }

    @Override
    protected void onException(Exception exception) {
        super.onException(exception);
        if (owner != null) {
            owner.exceptionHappenedOnTask(exception);
        }
    }

    /**
     * Called from the owner's own stop, so a task that finishes later does not call back into a
     * stopped screen.
     */
    public void onStop() {
        // release the owner so it can be GC'd to prevent leaks
        owner = null;
    }
}
