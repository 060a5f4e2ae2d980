/*
 * Callbacks reporting the outcome of sending a bundle: success with a NetworkModel, time sent, or
 * failure.
 */
package com.dranotia.mobile.mobileassistant.listener;

import com.dranotia.mobile.mobileassistant.model.NetworkModel;

/**
 * Interface to handle the bundle results
 */

public interface BundleResultsListener {
    public void bundleSentSuccessfully(NetworkModel ssid);

    public void timeSentSuccessfully();

    public void bundleSendFailed();
}
