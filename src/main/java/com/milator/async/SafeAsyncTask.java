/*
 * Wraps AsyncTask so that subclasses implement doWorkInBackground, which may throw, and the result
 * or the caught exception returns to the UI thread as a Pair. onPostExecute calls onFinished first
 * and then exactly one of onException or onSuccess. It calls none of them if the task was
 * cancelled. Both framework methods are final, so subclasses cannot bypass this routing.
 */
package com.milator.async;

import android.os.AsyncTask;
import android.util.Pair;

public abstract class SafeAsyncTask<P, G, R> extends AsyncTask<P, G, Pair<R, Exception>> {

    @Override
    protected final Pair<R, Exception> doInBackground(P... params) {
        R result = null;
        Exception exception = null;
        try {
            result = doWorkInBackground(params);
        } catch (Exception ex) {
            exception = ex;
        }
        return new Pair<>(result, exception);
    }

    protected abstract R doWorkInBackground(P... params) throws Exception;

    @Override
    protected final void onPostExecute(Pair<R, Exception> resultExceptionPair) {
        if (isCancelled()) {
            return;
        }

        onFinished();
        // An exception takes precedence, and a null result with no exception still goes to
        // onSuccess.
        if (resultExceptionPair.second != null) {
            onException(resultExceptionPair.second);
        } else {
            onSuccess(resultExceptionPair.first);
        }
    }

    protected void onSuccess(R result) {
    }

    protected void onFinished() {
    }

    protected void onException(Exception e) {
    }
}
