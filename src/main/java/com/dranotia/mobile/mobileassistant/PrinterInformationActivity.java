/*
 * Shows the printer the phone is joined to and the state of the printer's own Wi-Fi join, then
 * sends the user on to the next setup step. onCreate draws the first state from static fields in
 * SettingsHelper and FragPrinterScan. While the screen is in the foreground, a receiver registered
 * in onResume for WIFI_INTENT redraws the status on each broadcast, again from
 * SettingsHelper.networkStatus. SettingsHelper.performFullSetup picks the short path (continue
 * reads done and opens CompletedActivity) or the full path (opens InformationActivity, and a
 * failed join may be skipped). Disconnect handling is shared with ReceiverActivity through its
 * modal and showMessage fields.
 */
package com.dranotia.mobile.mobileassistant;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.CancelFullSetupDialog;
import com.dranotia.mobile.mobileassistant.dialog.CancelSetupDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragDeviceDisconnectedDialog;
import com.dranotia.mobile.mobileassistant.dialog.NotConnectedDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;

public class PrinterInformationActivity extends ReceiverActivity {
    
    /**
     * Status widgets looked up once in onCreate; the broadcast receiver below updates them later,
     * so it relies on onCreate having run first.
     */
    ProgressBar connectingStatus;
    ImageView statusIcon;
    TextView networkSSID;
    TextView networkStatus;
    Button setupWifiButton;
    Button continueButton;
    TextView skipWifiText;
    TextView cancelWifiText;
    TextView editWifiText;
    /**
     * Custom broadcast action. The receiver ignores the intent's extras and reads
     * SettingsHelper.networkStatus, so the status shown is whatever that field holds when the
     * broadcast arrives.
     */
    public static final String WIFI_INTENT = "com.dranotia.mobile.updatedWifiStatus";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_info);
        
        // The default title is hidden and replaced by customizable_title_bar carrying the printer
        // confirmation title, with the up arrow shown.
        ActionBar actionBar=getSupportActionBar();
        LayoutInflater factory=LayoutInflater.from(getApplication());
        View customView= factory.inflate(R.layout.customizable_title_bar, null);
        TextView title=customView.findViewById(R.id.title_name);
        title.setText(R.string.printer_confirmation_title);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customizable_title_bar);
        
        setupWifiButton = findViewById(R.id.setup_wifi_button);
        continueButton = findViewById(R.id.continue_to_setup_button);
        skipWifiText = findViewById(R.id.skip_wifi_text);
        cancelWifiText = findViewById(R.id.cancel_wifi_text);
        editWifiText = findViewById(R.id.edit_wifi_text);
        networkSSID = findViewById(R.id.network_name_field);
        networkStatus = findViewById(R.id.network_status_field);
        statusIcon = findViewById(R.id.status_icon);
        connectingStatus = findViewById(R.id.status_connecting);
        ImageView deviceImage = findViewById(R.id.printer_icon);
        TextView printerModel = findViewById(R.id.printer_model);
        TextView printerSSID = findViewById(R.id.printer_ssid);
        RelativeLayout wifiFields = findViewById(R.id.wifi_status);
        
        // A printer image already held by SettingsHelper takes precedence; without one, the
        // layout's default icon stays for an MFP and the SFP icon is swapped in otherwise.
        if (SettingsHelper.printerImage == null) {
            if (!SettingsHelper.isMfp) {
                // if it's an SFP then we need to change the image to match
                deviceImage.setImageResource(R.drawable.icon_sfp);
            }
        } else {
            deviceImage.setImageBitmap(SettingsHelper.printerImage);
        }
        
        // The model is the SSID part before "-WSA-": for a connectedDevice of "X500-WSA-1A2B",
        // indexOf gives 4 and the model shown is "X500". The full SSID goes in the field below.
        printerModel.setText(getString(R.string.dranotia_model, FragPrinterScan.connectedDevice.substring(0, FragPrinterScan.connectedDevice.indexOf("-WSA-"))));
        printerSSID.setText(FragPrinterScan.connectedDevice);
        
        // A chosen network means the Wi-Fi step has started, so the continue button replaces the
        // setup button and the join status is shown. The receiver repeats this same three-way
        // status mapping, so both places need to change together.
        if (SettingsHelper.currentNetwork != null) {
            wifiFields.setVisibility(View.VISIBLE);
            showContinueButton();
            networkSSID.setText(SettingsHelper.currentNetwork.getSsid());
            
            // network status: connected, connecting (also before any status arrived), or failed
            if (SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTED) {
                networkStatus.setText(R.string.status_connected);
                connectingStatus.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.icon_green_check);
                statusIcon.setVisibility(View.VISIBLE);
                continueButton.setEnabled(true);
            } else if (SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTING || SettingsHelper.networkStatus == SettingsHelper.STATUS_NONE) {
                networkStatus.setText(R.string.status_connecting);
                connectingStatus.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                continueButton.setEnabled(false);
            } else if (SettingsHelper.networkStatus == SettingsHelper.STATUS_FAILED) {
                networkStatus.setText(R.string.status_not_connected);
                connectingStatus.setVisibility(View.GONE);
                statusIcon.setImageResource(android.R.drawable.ic_delete);
                statusIcon.setVisibility(View.VISIBLE);
                // in full setup the user may still continue without wifi
                if (SettingsHelper.performFullSetup) {
                    continueButton.setEnabled(true);
                }
            }
            
            networkStatus.setVisibility(View.VISIBLE);
        } else if (!SettingsHelper.performFullSetup) {
            // if we aren't on wifi (but only printer setup because scan has flow) then we don't need to skip or connect
            skipWifiText.setVisibility(View.GONE);
            cancelWifiText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent dashboard = new Intent(this.getApplicationContext(),HomeActivity.class);
        // Back always goes to HomeActivity instead of the previous screen, and this screen ends,
        // so back from that home screen cannot return here.
        dashboard.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(dashboard);
        finish();
    }
    
    /**
     * super.onPause may keep ReceiverActivity's network receiver while a dialog shows, but this
     * WIFI_INTENT receiver is always dropped here and registered again in onResume. Broadcasts
     * sent while paused are missed, and onCreate's drawing does not rerun on resume, so the status
     * only refreshes with the next broadcast.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WIFI_INTENT);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Same branches as onCreate, plus analytics events and the held-back disconnect dialog
            // on failure.
            if (intent.getAction().equals(WIFI_INTENT)) {
                if (SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTED) {
                    AnalyticsManager mgr = (AnalyticsManager)getApplication();
                    mgr.logEvent(AnalyticsManager.CONNECTION_SUCCESS);
                    // clean up the zip file that was used for these settings
                    deleteFile("bundle.zip");
                    networkStatus.setText(R.string.status_connected);
                    connectingStatus.setVisibility(View.GONE);
                    statusIcon.setImageResource(R.drawable.icon_green_check);
                    statusIcon.setVisibility(View.VISIBLE);
                    continueButton.setEnabled(true);
                } else if (SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTING || SettingsHelper.networkStatus == SettingsHelper.STATUS_NONE) {
                    networkStatus.setText(R.string.status_connecting);
                    connectingStatus.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                    continueButton.setEnabled(false);
                } else if (SettingsHelper.networkStatus == SettingsHelper.STATUS_FAILED) {
                    AnalyticsManager mgr = (AnalyticsManager)getApplication();
                    mgr.logEvent(AnalyticsManager.CONNECTION_FAILED);
                    networkStatus.setText(R.string.status_not_connected);
                    connectingStatus.setVisibility(View.GONE);
                    statusIcon.setImageResource(android.R.drawable.ic_delete);
                    statusIcon.setVisibility(View.VISIBLE);
                    // in full setup the user may still continue without wifi
                    if (SettingsHelper.performFullSetup) {
                        continueButton.setEnabled(true);
                    }
                    // show a disconnect that was held back while connecting
                    if (showMessage) {
                        // turn off after showing once
                        showMessage = false;
                        // Marking the device disconnected lets ReceiverActivity call
                        // verifyConnection when focus returns after leaving the app. The dialog
                        // goes into the shared modal field so the network receiver sees that an
                        // error is already on screen and shows no second one.
                        FragPrinterScan.disconnected = true;
                        modal = new FragDeviceDisconnectedDialog();
                        modal.setCancelable(false);
                        modal.show(getFragmentManager(), "dialog");
                    }
                }
            }
          }
    };

    /**
     * Network choice happens in SelectNetworkActivity; this screen is not finished, so once it
     * resumes its receiver picks up the status broadcasts that follow.
     */
    public void startWifiSetup(View view) {
        startActivity(new Intent(getApplication(), SelectNetworkActivity.class));
    }

    public void continueToSetup(View view) {
         // After a failed join outside full setup, pressing continue does nothing.
         if (SettingsHelper.networkStatus == SettingsHelper.STATUS_FAILED) {
            // at this point if they press continue and can't connect it is a dead end and they need to move on (if full setup)
            if (SettingsHelper.performFullSetup) {
                new NotConnectedDialog().show(getFragmentManager(), "dialog");
            } 
         } else {
            if (!SettingsHelper.performFullSetup) {
                // report done
                Intent intent = new Intent(getApplication(), CompletedActivity.class);
                // NEW_TASK with CLEAR_TASK starts CompletedActivity in a fresh task, removing the
                // earlier setup screens from the back stack before this one finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // end activity
                finish();   
            } else {
                // success
                startActivity(new Intent(getApplication(), InformationActivity.class));
            }
        }
    }

    /**
     * Skipping is only offered through NotConnectedDialog; this method itself changes no state.
     */
    public void skipWifiSetup(View view) {
        new NotConnectedDialog().show(getFragmentManager(), "dialog");
    }
    
    public void cancelSetup(View view) {
        // A local variable, not the inherited modal field, so ReceiverActivity's checks for a
        // showing dialog do not see this cancel dialog.
        DialogFragment modal;
        
        if (SettingsHelper.performFullSetup) {
            modal = new CancelFullSetupDialog();
        } else {
            modal = new CancelSetupDialog();
        }
        
        modal.show(getFragmentManager(), "dialog");
    }
    
    /**
     * Called from onCreate only when a network is set: the setup button and skip link give way to
     * continue and edit, and outside full setup continue is labelled done because
     * CompletedActivity follows it.
     */
    private void showContinueButton() {
        setupWifiButton.setVisibility(View.GONE);
        skipWifiText.setVisibility(View.GONE);
        if (!SettingsHelper.performFullSetup) {
            continueButton.setText(R.string.done);
        }
        continueButton.setVisibility(View.VISIBLE);
        editWifiText.setVisibility(View.VISIBLE);
    }

}
