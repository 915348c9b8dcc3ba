/*
 * No-argument, single-method callback interface signalling a conference update to implementers.
 */
package com.milator.listener;

public interface OnUpdateConferenceListener {

    void onConferenceUpdate();
}
