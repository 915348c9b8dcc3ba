/*
 * No-argument, single-method callback interface signalling an experts update to implementers.
 */
package com.milator.listener;

public interface OnUpdateExpertsListener {
    void onExpertsUpdate();
}
