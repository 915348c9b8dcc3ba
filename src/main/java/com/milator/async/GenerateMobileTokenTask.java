/*
 * Asks the server for a mobile token on a background thread and stores it in PrefManager only when
 * it is non-empty. A null or empty token is only logged, and an exception is logged through
 * onException, so in both cases any stored token stays as it was.
 */
package com.milator.async;

import com.milator.bc.ServerConnector;
import com.milator.bl.PrefManager;

import timber.log.Timber;

public class GenerateMobileTokenTask extends SafeAsyncTask<Void, Void, String> {

    @Override
    protected String doWorkInBackground(Void... params) throws Exception {
        return ServerConnector.getInstance().generateMobileToken();
    }

    @Override
    protected void onSuccess(String token) {
        super.onSuccess(token);
        if (token != null && !token.isEmpty()) {
            PrefManager.getInstance().setMobileToken(token);
        }
        else{
            Timber.d(" onSuccess: token is null or empty");
        }
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);
        Timber.e(e, "Failed to generate mobile token");
    }
}
