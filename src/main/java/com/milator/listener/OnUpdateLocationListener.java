/*
 * No-argument, single-method callback interface signalling a location update to implementers.
 */
package com.milator.listener;

public interface OnUpdateLocationListener {
    void onUpdateLocationListener();
}
