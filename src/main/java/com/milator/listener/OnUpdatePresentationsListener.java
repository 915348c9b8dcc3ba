/*
 * No-argument, single-method callback interface signalling a presentations update to implementers.
 */
package com.milator.listener;

public interface OnUpdatePresentationsListener {

    void onUpdatePresentationsListener();
}
