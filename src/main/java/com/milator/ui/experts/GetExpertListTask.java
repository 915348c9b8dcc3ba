/*
 * Loads the expert list from ExpertManager off the main thread and hands the result or exception
 * to an owner. Once onStop clears the owner, later outcomes are dropped.
 */
package com.milator.ui.experts;

import android.support.annotation.NonNull;

import com.milator.async.SafeAsyncTask;
import com.milator.bl.ExpertManager;
import com.milator.bo.Expert;

import java.util.List;

public class GetExpertListTask extends SafeAsyncTask<Void, Void, List<Expert>> {

    private IExpertUpdater owner;

    public GetExpertListTask(IExpertUpdater owner) {
        this.owner = owner;
    }

    /**
     * Detaches the owner, so a result that arrives later is discarded instead of delivered.
     */
    public void onStop() {
        this.owner = null;
    }

    @Override
    protected List<Expert> doWorkInBackground(Void... params) throws Exception {
        return ExpertManager.getInstance().getExpertList();
    }

    @Override
    protected void onSuccess(@NonNull List<Expert> expertList) {
        super.onSuccess(expertList);
        if (owner != null) {
            owner.displayExpertList(expertList);
        }
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);
        if (owner != null) {
            owner.onError(e);
        }
    }
}
