package com.dranotia.mobile.mobileassistant.listener;

import com.dranotia.mobile.mobileassistant.model.NetworkModel;

import java.util.List;

/**
 * Interface to handle the network scan results
 */

public interface ScanResultsListener {
    /**
     * Receives parsed networks; failedToFetch reports that no list was obtained.
     */
    public void onResultsAvailable(List<NetworkModel> networks);
    public void failedToFetch();
}
