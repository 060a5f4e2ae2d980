package com.dranotia.mobile.mobileassistant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.GenericInfoDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragNetworkScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.listener.BundleResultsListener;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.task.SendBundleAsyncTask;
import com.dranotia.mobile.mobileassistant.task.ShutdownAsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Completed Activity that displays the final screen at the end of the printer setup process.
 */
public class CompletedActivity extends AppCompatActivity implements BundleResultsListener {
    private static final String DEBUG_TAG = "COMPLETED_ACTIVITY";

    // This prevents the dialog from appearing when the user rotates the screen
    public static boolean popUpShown = false;
    private static final String shutdownUrl = "https://%s/webservices/wifi/stopAccessPoint";
    private static final String appUrl = "market://details?id=com.dranotia.print";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);

        // Add action bar to the screen
        ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(getApplication()).inflate(R.layout.completed_title_bar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.completed_title_bar);

        // popUpShown is static and is never reset in this class, so the dialog appears once per
        // process. That covers rotation and any later visit to this screen.
        if (!popUpShown) {
            // Start the setup dialog on the initial launch of the page
            popUpShown = true;
            GenericInfoDialog dlg = GenericInfoDialog.newInstance(R.string.setup_success, R.string.setup_message);
            dlg.show(getFragmentManager(), "dialog");
        }

        // If vcc setup was done, send the shutdown bundle first. Either way the printer access
        // point is shut down afterwards.
        if (SettingsHelper.performFullSetup) {
            // Unlike the dialog, this block runs on every onCreate, including the one after a
            // rotation. The same bundle.zip file name is reused, so it overwrites the bundle
            // written during registration.
            try {
                // Create new Bundle zip from the shutdown bundle
                String xmlString = getString(R.string.shutdown_bundle);
                // Both streams are closed at the end of this block, also when a write fails.
                try (FileOutputStream fos = openFileOutput("bundle.zip", Context.MODE_PRIVATE);
                     ZipOutputStream zos = new ZipOutputStream(fos)) {
                    zos.putNextEntry(new ZipEntry("bundle.xml"));
                    zos.write(xmlString.getBytes("UTF-8"));
                    zos.closeEntry();
                }

                String setConfigUrl = String.format(FragNetworkScan.vccUrl, PrinterActivity.connectedIp);
                FileInputStream confFile = openFileInput("bundle.zip");
                SendBundleAsyncTask sendBundleTask = new SendBundleAsyncTask(confFile, this, null);
                sendBundleTask.execute(setConfigUrl);
            } catch (IOException exception) {
                Log.d(DEBUG_TAG, "Error creating and sending new zip file for VCC bundle", exception);
                bundleSendFailed();
            }
        } else {
            // No bundle is sent without full setup; calling the success callback directly goes
            // straight to shutting down the access point. The null model is never read.
            bundleSentSuccessfully(null);
        }

        ((AnalyticsManager)getApplication()).logEvent(AnalyticsManager.VIEW_SUCCESS);
    }

    @Override
    public void bundleSentSuccessfully(NetworkModel networkModel) {
        // Both success and failure end by stopping the printer's access point, so setup always
        // finishes with it shut down.
        String shutdown = String.format(shutdownUrl, PrinterActivity.connectedIp);
        ShutdownAsyncTask shutdownTask = new ShutdownAsyncTask();
        shutdownTask.execute(shutdown);
    }

    /**
     * Left empty because this screen never requests the time step.
     */
    @Override
    public void timeSentSuccessfully() {
    }

    @Override
    public void bundleSendFailed() {
        // A failed shutdown bundle shows no error here. The access point is still stopped so the
        // printer does not stay in setup mode.
        String shutdown = String.format(shutdownUrl, PrinterActivity.connectedIp);
        ShutdownAsyncTask shutdownTask = new ShutdownAsyncTask();
        shutdownTask.execute(shutdown);
    }

    /**
     * Open the Play Store page of the print app.
     *
     * @param view The view clicked to call this method.
     */
    public void redirectToApp(View view) {
        ((AnalyticsManager)getApplication()).logEvent(AnalyticsManager.LAUNCH_LMP_AFTER_SETUP);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appUrl));
            startActivity(intent);
            // Reached only if a handler for the market URI exists. On ActivityNotFoundException
            // the user stays on this screen and sees a toast instead.
            finish();
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.d(DEBUG_TAG, "Exception launching play store.", anfe);
            Toast.makeText(getApplicationContext(), R.string.play_store_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the user to the home screen.
     *
     * @param view The view clicked to call this method.
     */
    public void goHome(View view) {
        Intent homeIntent = new Intent(getApplication(), HomeActivity.class);
        this.startActivity(homeIntent);
    }

    /**
     * Disable the back button on this page. Due to the nature of the setup process we don't want
     * the user to be able to go back to other pages at this point.
     */
    @Override
    public void onBackPressed() {
    }
}
