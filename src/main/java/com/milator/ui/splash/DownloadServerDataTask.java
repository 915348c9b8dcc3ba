/*
 * Runs the full server download on a background thread and then tells the owner to continue, or
 * passes the exception on. Once onStop clears the owner, any later result is dropped.
 */
package com.milator.ui.splash;

import com.milator.async.SafeAsyncTask;
import com.milator.bl.PrefManager;
import com.milator.bl.ServerManager;

public class DownloadServerDataTask extends SafeAsyncTask<Void, Void, Void> {
    private ServerDataTaskInterface owner;

    public DownloadServerDataTask(ServerDataTaskInterface owner) {
        this.owner = owner;
    }

    @Override
    protected Void doWorkInBackground(Void... args) throws Exception {
        ServerManager.getInstance().downloadAllServerData();
        return null;
    }

    @Override
    protected void onSuccess(Void data) {
        super.onSuccess(data);
        if (owner != null ) {
            owner.startMilator();
            // The synced flag is set only while an owner is attached, so a task stopped before
            // success leaves the data unsynced and the next launch downloads everything again.
            PrefManager.getInstance().setServerDataIsSynced(true);
        }
    }

    @Override
    protected void onException(Exception exception) {
        super.onException(exception);
        if (owner != null ) {
            owner.exceptionHappenedOnTask(exception);
        }
    }

    public void onStop() {
        // release the owner so it can be GC'd to prevent leaks
        owner = null;
    }
}
