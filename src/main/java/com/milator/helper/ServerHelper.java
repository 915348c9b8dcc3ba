/*
 * Sends HEAD requests through a shared OkHttp client to check whether a remote resource has
 * changed or is reachable. getLastModifiedState pairs the request with the Last-Modified value
 * stored per URL in PrefManager. It reports the old and new values together with a modified flag.
 */
package com.milator.helper;

import com.milator.bl.PrefManager;
import com.milator.bo.LastModifiedState;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ServerHelper {
	
	private final OkHttpClient client;

	public ServerHelper(OkHttpClient client) {
		this.client = client;
	}

	/**
	 * Sends If-Modified-Since only when a previous time is stored. A 304 reply means unchanged;
	 * any other code counts as modified and takes the Last-Modified header, keeping the old value
	 * if the header is absent. On IOException the result reports modified, with the new time equal
	 * to the old one.
	 */
	public LastModifiedState getLastModifiedState(String url) {
        Request.Builder requestBuilder = new Request.Builder().url(url).head();
        requestBuilder.addHeader("Connection", "close");
        String lastModifyTime = PrefManager.getInstance().getConferenceLastModifyTime(url);
        if (lastModifyTime != null) {
            requestBuilder.addHeader("If-Modified-Since", lastModifyTime);
        }
        Request request = requestBuilder.build();
        boolean isModified = true;
        String newModifyTime = lastModifyTime;
        try {
            Response response = client.newCall(request).execute();
            isModified = response.code() != 304;
            newModifyTime = response.header("Last-Modified", lastModifyTime);
        } catch (IOException e) {
            Timber.w(e, "Failed to get modified");
        }
        return new LastModifiedState(newModifyTime, lastModifyTime, isModified);
	}

    /**
     * Returns true only for status 200; any other status, or an IOException (which is logged),
     * gives false.
     */
    public boolean isAvailable(String url) {
        Request request = new Request.Builder().url(url).head().addHeader("Connection", "close").build();
        try {
            Response response = client.newCall(request).execute();
            if (response.code() == 200) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Timber.e(e, "Failed to open connection");
        }
        return false;
    }
}
