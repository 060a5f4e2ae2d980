package com.dranotia.mobile.mobileassistant;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.FragBundleSendFailedDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragNetworkScan;
import com.dranotia.mobile.mobileassistant.listener.BundleResultsListener;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.task.SendBundleAsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Base activity class which provides the functionality needed by Activities that are sending
 * vcc bundles to the printer.
 */
public abstract class BundleActivity extends ReceiverActivity implements BundleResultsListener {
    /**
     * Log tag for this class's debug messages.
     */
    private static final String DEBUG_TAG = "BUNDLE_ACTIVITY";

    /**
     * Touchpoint for subclasses to implement. Return the full XML in this method.
     *
     * @return Full bundle XML
     */
    public abstract String getXmlContents();

    /**
     * Override this method if you need to do anything when a bundle is sent successfully. If you
     * completely override this method it will be up to you to complete the process of your
     * registration. If you choose to handle this result in this method, make sure to always call
     * this super method.
     *
     * Please note by default this method will continue the setup process by going on to
     * CompletedActivity.
     */
    @Override
    public void bundleSentSuccessfully(NetworkModel printer) {
        Intent completedIntent = new Intent(getApplication(), CompletedActivity.class);

        // Clear registration activity from the stack
        completedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(completedIntent);
        finish();
    }

    @Override
    public void timeSentSuccessfully() {
        try {
            // Create as a zip file a new bundle to send to the printer
            String xmlString = getXmlContents();
            // Overwrites any earlier bundle.zip in private storage. The zip holds one entry,
            // bundle.xml, encoded as UTF-8.
            // Both streams are closed at the end of this block, also when a write fails. The zip
            // stream must be closed, which writes the central directory, before the file is
            // reopened for reading below. Otherwise the task would send a truncated archive.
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
            // Any write or open error goes through the same failure path as a failed send, which
            // deletes the file and shows the error dialog.
            Log.d(DEBUG_TAG, "Error creating and sending new zip file for VCC bundle", exception);
            bundleSendFailed();
        }
    }

    /**
     * Override this method if you need to do anything when a bundle fails to be sent. If you
     * completely override this method it will be up to you to complete the process of your
     * registration. If you choose to handle this result in this method, make sure to always call
     * this super method.
     *
     * Please note by default this method will show an error dialog.
     */
    @Override
    public void bundleSendFailed() {
        ((AnalyticsManager)getApplication()).logEvent(AnalyticsManager.VCC_SEND_FAILED);
        // Removes the bundle file so a later attempt starts from a fresh archive.
        deleteFile("bundle.zip");
        FragBundleSendFailedDialog errorDialog = new FragBundleSendFailedDialog();
        errorDialog.show(getFragmentManager(), "dialog");
    }
}
