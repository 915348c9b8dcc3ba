/*
 * Sends the token given at construction to the server in the background and logs either the
 * Boolean outcome or the exception; nothing else is done with the result.
 */
package com.milator.async;

import com.milator.bc.ServerConnector;

import timber.log.Timber;

public class PushTokenTask extends SafeAsyncTask<Void, Void, Boolean> {
    private final String token;

    public PushTokenTask(String aToken) {
        super();
        token = aToken;
    }

    @Override
    protected Boolean doWorkInBackground(Void... params) throws Exception {
        return ServerConnector.getInstance().sendPushToken(token);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) {
        super.onSuccess(isSuccess);
        // If sendPushToken returns null, %b prints false.
        Timber.d("Send push token registration: %b", isSuccess);
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);
        Timber.e(e, "Failed to send push token");
    }
}
