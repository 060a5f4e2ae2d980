package com.dranotia.mobile.mobileassistant;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.mobile.mobileassistant.dialog.FragDeviceDisconnectedDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;

/**
 * Base for setup screens. It watches Wi-Fi state and shows FragDeviceDisconnectedDialog when the
 * phone drops or leaves the printer's network. The static flags are shared by every subclass.
 */
public abstract class ReceiverActivity extends AppCompatActivity {
    
    /**
     * While true, disconnects are not shown; they are only noted in showMessage.
     */
    public static boolean connectingToNetwork = false;
    public static boolean leftApp = false;
    public DialogFragment modal;
    public static boolean showMessage = false;
    /**
     * This flag prevents registering the receiver twice when onPause returned early.
     */
    private boolean receiverUnregistered = true;

    @Override
    protected void onPause() {
        super.onPause();
        
        // With a dialog showing, the receiver stays registered and onResume skips re-registering.
        if (modal != null && (modal.getDialog() != null && modal.getDialog().isShowing())) {
            return;
        }
        
        try {
            // stop showing error while paused
            showMessage = false;
            // This throws IllegalArgumentException when the receiver is not registered, which is
            // caught below.
            unregisterReceiver(receiver);
            receiverUnregistered = true;
        } catch (IllegalArgumentException iae) {
            // that's fine -- this means we were in a state twice, we can return quietly
            Log.d("RECEIVER_ACTIVITY", "Attempt to unregister a receiver that has not been registered.");
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (receiverUnregistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(receiver, intentFilter);
            receiverUnregistered = false;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A receiver that onPause kept because a dialog was showing is released here.
        if (!receiverUnregistered) {
            unregisterReceiver(receiver);
            receiverUnregistered = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // In testing, focus changes never count as leaving the app.
        if (!hasFocus && (modal == null || modal.getDialog() == null || !modal.getDialog().isShowing()) && !HomeActivity.isTesting) {
            // focus has changed but dialog isn't up -- we've left the app
            leftApp = true;
            return;
        }
        // focus changed and left after dealing with dialogs
        if (leftApp && FragPrinterScan.disconnected && !HomeActivity.isTesting) {
            // reset
            leftApp = false;
            verifyConnection();
        }
    }
    
    public void verifyConnection() {
        if (HomeActivity.isTesting || connectingToNetwork) {
            // when testing this is because we will never actually leave the app -- we can break the connection in odd ways to get to this state in testing.  don't do anything
            return;
        }

        if (modal != null) {
            modal.dismissAllowingStateLoss();
        }
        
        // check printer connection first, then state
        if (!FragPrinterScan.wifiManager.isWifiEnabled() || FragPrinterScan.wifiManager.getConnectionInfo() == null || FragPrinterScan.wifiManager.getConnectionInfo().getNetworkId() == -1) {
            // wifi isn't enabled or we don't have an SSID
            modal = new FragDeviceDisconnectedDialog();
            modal.setCancelable(false);
            modal.show(getFragmentManager(), "dialog");
        } else {
            // Wifi is enabled, check to make sure we are connected to the right device
            if (FragPrinterScan.wifiManager.getConnectionInfo().getSSID().contains("-WSA-")) {
                // connected, everything is kosh
                FragPrinterScan.disconnected = false;
            } else {
                // if we are connected to the wrong thing then bring up a modal and force them to break the connection before proceeding
                modal = new FragDeviceDisconnectedDialog();
                modal.setCancelable(false);
                modal.show(getFragmentManager(), "dialog");
            }
        }
    }
    
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!info.isConnectedOrConnecting() && FragPrinterScan.connectedDevice != null) {
                    // In testing, a created dialog counts as showing even if it is not visible.
                    if (modal != null && modal.getDialog() != null && (modal.getDialog().isShowing() || HomeActivity.isTesting)) {
                    // do nothing, as there is already an error on the screen
                    } else if (!connectingToNetwork) {
                        // turn off after showing once
                        showMessage = false;
                        FragPrinterScan.disconnected = true;
                        modal = new FragDeviceDisconnectedDialog();
                        modal.setCancelable(false);
                        modal.show(getFragmentManager(), "dialog");
                    } else {
                        showMessage = true;
                    }
                } else if (info.isConnected() && FragPrinterScan.connectedDevice != null) {
                    // fail this through if we aren't connected to the right device
                    if (info.getExtraInfo() != null && !info.getExtraInfo().equals("\""+FragPrinterScan.connectedDevice+"\"") && !info.getExtraInfo().equals(FragPrinterScan.connectedDevice)) {
                        if (modal != null && modal.getDialog() != null && (modal.getDialog().isShowing() || HomeActivity.isTesting)) {
                            // do nothing, as there is already an error on the screen
                        } else if (!connectingToNetwork) {
                            // turn off after showing once
                            showMessage = false;
                            FragPrinterScan.disconnected = true;
                            modal = new FragDeviceDisconnectedDialog();
                            modal.setCancelable(false);
                            modal.show(getFragmentManager(), "dialog");
                        } else {
                            showMessage = true;
                        }
                    }
                } else {
                    // Connecting states, or no selected device, drop any deferred message.
                    showMessage = false;
                }
            }
        }
    };
}
