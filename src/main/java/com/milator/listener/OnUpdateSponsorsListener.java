/*
 * No-argument, single-method callback interface signalling a sponsors update to implementers.
 */
package com.milator.listener;

public interface OnUpdateSponsorsListener {

    void onSponsorUpdate();
}
