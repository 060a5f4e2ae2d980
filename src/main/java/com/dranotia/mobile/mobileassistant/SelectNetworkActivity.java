/*
 * Lists the networks found by a scan fragment and lets the user pick one to connect to. onCreate
 * finds or adds a FragNetworkScan under a fixed tag, with no view container, and binds its adapter
 * to the list. A click on a secured network stores it in the static selectedNetwork and opens
 * NetworkActivity for a password, while an open network is connected at once with an empty key.
 * The "other network" row clears selectedNetwork and opens the same activity. The refresh menu
 * item shows a non-cancelable dialog and asks the fragment to rescan, and onResultsAvailable or
 * failedToFetch closes that dialog again.
 */
package com.dranotia.mobile.mobileassistant;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.FragRefreshDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragNetworkScan;
import com.dranotia.mobile.mobileassistant.listener.ScanResultsListener;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;

import java.util.List;

public class SelectNetworkActivity extends ReceiverActivity implements ScanResultsListener {

    /**
     * The same tag is used to add and to find the scan fragment, so a re-created activity reuses
     * the fragment the fragment manager already holds.
     */
    private static final String TAG_FRAGMENT = "network_fragment";

    /**
     * Static, so the choice outlives this activity instance; it is set on every list click and is
     * null after the other-network row is tapped.
     */
    public static NetworkModel selectedNetwork;

    @VisibleForTesting
    public FragNetworkScan fragNetworkScan;
    public ListView networksList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.networks_available_list);

        FragmentManager fragmentManager = getFragmentManager();

        // Looked up before adding, because after re-creation the fragment manager may still hold
        // the fragment and adding again would create a second one.
        fragNetworkScan = (FragNetworkScan) fragmentManager.findFragmentByTag(TAG_FRAGMENT);
        if (fragNetworkScan == null) {
            fragNetworkScan = new FragNetworkScan();
            fragmentManager.beginTransaction().add(fragNetworkScan, TAG_FRAGMENT).commit();
        }

        networksList = findViewById(R.id.networks_list);
        // The list and the click handler both read the fragment's adapter, so a clicked position
        // indexes into the same items that are shown.
        networksList.setAdapter(fragNetworkScan.getNetworks());

        AnalyticsManager manager = (AnalyticsManager) getApplication();
        manager.logEvent(AnalyticsManager.VIEW_NETWORK_LIST);
        networksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedNetwork = (NetworkModel)fragNetworkScan.getNetworks().getItem(position);
                leftApp = false;

                if (selectedNetwork.isSecured()) {
                    // Redirect user to enter password if network is secured.
                    Intent intent = new Intent(getApplicationContext(), NetworkActivity.class);
                    startActivity(intent);
                } else {
                    // Skip password entry and attempt to connect immediately if user selects unsecured network.
                    // Pass empty string for desired PSK.
                    fragNetworkScan.initiateConnection(selectedNetwork, "");
                }
            }
        });

        LinearLayout otherNetwork = findViewById(R.id.other_network);
        otherNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager manager = (AnalyticsManager) SelectNetworkActivity.this.getApplication();
                manager.logEvent(AnalyticsManager.CUSTOM_NETWORK);
                leftApp = false;
                // Cleared so an earlier list choice does not remain set when the user enters a
                // network by hand.
                selectedNetwork = null;
                Intent intent = new Intent(getApplicationContext(), NetworkActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        // Returning true is what makes the inflated refresh menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh) {
            AnalyticsManager manager = (AnalyticsManager) getApplication();
            manager.logEvent(AnalyticsManager.REFRESH_NETWORKS);
            showRefreshAnimation();
            // This activity is passed as the ScanResultsListener, and its two callbacks below
            // close the dialog shown just before.
            fragNetworkScan.refresh(this);
        }

        // There is no early return, so the superclass also sees the refresh item as well as every
        // other item.
        return super.onOptionsItemSelected(item);
    }

    public void showRefreshAnimation() {
        // Kept in the inherited modal field so the result callbacks can tell whether the dialog
        // they dismiss is the one held there.
        modal = new FragRefreshDialog();
        // Not cancelable, so it stays up until one of the result callbacks dismisses it.
        modal.setCancelable(false);
        modal.show(getFragmentManager(), "refresh_dialog");
    }

    @Override
    public void onResultsAvailable(List<NetworkModel> scanResults) {
        // The fragment gets the new results before the dialog is closed.
        fragNetworkScan.onResultsAvailable(scanResults);
        // Looked up by tag rather than read from the modal field, so a dialog the fragment manager
        // re-created is still found. The modal field is cleared only when it held that dialog, so
        // a disconnect dialog stays known.
        DialogFragment refreshDialog = (DialogFragment) getFragmentManager().findFragmentByTag("refresh_dialog");
        if (refreshDialog != null) {
            refreshDialog.dismissAllowingStateLoss();
            if (modal == refreshDialog) {
                modal = null;
            }
        }
    }

    @Override
    public void failedToFetch() {
        // Closes the dialog the same way as onResultsAvailable, but nothing is passed to the
        // fragment, so the list keeps its previous contents.
        DialogFragment refreshDialog = (DialogFragment) getFragmentManager().findFragmentByTag("refresh_dialog");
        if (refreshDialog != null) {
            refreshDialog.dismissAllowingStateLoss();
            if (modal == refreshDialog) {
                modal = null;
            }
        }
    }
}
