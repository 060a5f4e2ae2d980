package com.dranotia.mobile.mobileassistant.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.HomeActivity;
import com.dranotia.mobile.mobileassistant.PrinterActivity;
import com.dranotia.mobile.mobileassistant.PrinterInformationActivity;
import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.ReceiverActivity;
import com.dranotia.mobile.mobileassistant.SelectNetworkActivity;
import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.FragBundleSendFailedDialog;
import com.dranotia.mobile.mobileassistant.listener.BundleResultsListener;
import com.dranotia.mobile.mobileassistant.listener.ScanResultsListener;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.task.DefaultResultsAsyncTask;
import com.dranotia.mobile.mobileassistant.task.SendBundleAsyncTask;
import com.dranotia.mobile.mobileassistant.task.StartScanAsyncTask;
import com.dranotia.mobile.mobileassistant.task.VerifyConnectionAsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FragNetworkScan extends Fragment implements ScanResultsListener, BundleResultsListener {

    private NetworkModel chosenNetwork;                  //the Network which was selected for setup

    private String networkPassword;                      //the Network Password for secured networks

    private static final String DEBUG_TAG = "FRAG_NETWORK_SCAN";

    @VisibleForTesting
    public DialogFragment dialog;                               //dialog shown when sending the bundle fails

    @VisibleForTesting
    public ArrayAdapter<NetworkModel> networks = null;          //list of available networks to connect

    @VisibleForTesting
    public String printerURL;                                  //address of the printer to get available networks

    private static final String defaultResultsUrl = "https://%s/webservices/wifi/APScan/999";

    public static final String vccUrl = "https://%s/webservices/vcc/bundles";
    private static final String verificationUrl = "https://%s/webservices/wifi/status";
    public static final String timeUrl = "https://%s/webglue/content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the adapter, chosen network and password survive configuration changes
        // rather than being rebuilt.
        setRetainInstance(true);
        Activity activity = getActivity();
        // Built once from the static PrinterActivity.connectedIp, so that IP must be set before
        // this fragment is created; a null IP is formatted as the text "null".
        this.printerURL = String.format(defaultResultsUrl, PrinterActivity.connectedIp);

        // The initial fetch is skipped when HomeActivity.isTesting is set. Results go to the
        // activity as listener, not to this fragment.
        if (activity instanceof SelectNetworkActivity && !HomeActivity.isTesting) {
            ((SelectNetworkActivity) activity).showRefreshAnimation();
            new DefaultResultsAsyncTask(getActivity().getApplicationContext(), (ScanResultsListener) activity).execute(printerURL);
        }

        final List<NetworkModel> networksList = new ArrayList<>();

        // The adapter is backed by networksList itself, so its addAll and clear change the same
        // list that getView reads by position.
        networks = new ArrayAdapter<NetworkModel>(getActivity().getApplicationContext(),
                R.layout.network_list_item, R.id.network_name, networksList) {

            @NonNull
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                // The base view sets the name from toString(); it is overwritten with the SSID
                // further down.
                View currentNetwork = super.getView(position, convertView, parent);
                TextView networkName = currentNetwork.findViewById(R.id.network_name);
                ImageView signalStrengthIcon = currentNetwork.findViewById(R.id.strength_image);
                ImageView encryptionIcon = currentNetwork.findViewById(R.id.secured_image);

                NetworkModel network = networksList.get(position);

                if (network.isSecured()) {
                    encryptionIcon.setImageResource(R.drawable.icon_secure);
                    // The tag records the drawable id shown, since an ImageView cannot report
                    // which resource it displays.
                    encryptionIcon.setTag(R.drawable.icon_secure);
                } else {
                    encryptionIcon.setImageResource(android.R.color.transparent);
                    encryptionIcon.setTag(android.R.color.transparent);
                }

                // A quality outside the six listed values leaves the icon and tag as they were,
                // including those of a recycled row.
                switch (network.getQuality())   //Wifi icon lined up with wifi signal quality
                {
                    case NetworkModel.SIGNAL_STRENGTH_0:
                    case NetworkModel.SIGNAL_STRENGTH_1:
                        signalStrengthIcon.setImageResource(R.drawable.icon_wifi_1);
                        signalStrengthIcon.setTag(R.drawable.icon_wifi_1);
                        break;
                    case NetworkModel.SIGNAL_STRENGTH_2:
                        signalStrengthIcon.setImageResource(R.drawable.icon_wifi_2);
                        signalStrengthIcon.setTag(R.drawable.icon_wifi_2);
                        break;
                    case NetworkModel.SIGNAL_STRENGTH_3:
                    case NetworkModel.SIGNAL_STRENGTH_4:
                        signalStrengthIcon.setImageResource(R.drawable.icon_wifi_3);
                        signalStrengthIcon.setTag(R.drawable.icon_wifi_3);
                        break;
                    case NetworkModel.SIGNAL_STRENGTH_5:
                        signalStrengthIcon.setImageResource(R.drawable.icon_wifi_4);
                        signalStrengthIcon.setTag(R.drawable.icon_wifi_4);
                        break;
                }

                networkName.setText(network.getSsid());

                // The last row hides its divider, and a single-item list takes this branch. Every
                // other row sets it visible again on a recycled view.
                if(position == (networksList.size() -1)) {
                    currentNetwork.findViewById(R.id.network_divider).setVisibility(View.GONE);
                }
                else {
                    currentNetwork.findViewById(R.id.network_divider).setVisibility(View.VISIBLE);
                }

                return currentNetwork;
            }
        };

        if (activity instanceof SelectNetworkActivity) {
            SelectNetworkActivity sna = (SelectNetworkActivity) getActivity();
            if (sna != null && sna.networksList != null) {
                sna.networksList.setAdapter(networks);
            }
        }
    }

    /* Once a user selects a network, this creates a XML bundle which is then sent to the printer */
    public void initiateConnection(NetworkModel network, String password) {
        this.chosenNetwork = network;
        this.networkPassword = password;
        // Static state shared with other screens; bundleSendFailed resets it to null.
        SettingsHelper.currentNetwork = network;  //save chosen network as the current network

        AnalyticsManager analyticsManager = ((AnalyticsManager) getActivity().getApplication());
        // connectedDevice is set by FragPrinterScan.verifyConnection and cleared in its onDestroy.
        analyticsManager.logConnectionAttempt(FragPrinterScan.connectedDevice, chosenNetwork.getEncryptionType());

        String vccContent;

        try {
            vccContent = getXmlContents(chosenNetwork, networkPassword); //setup XML data which will be sent to printer

            // Written to app-private storage and overwritten on every attempt. The zip is closed
            // at the end of this block, also when a write fails, and before being reopened for
            // reading, because its central directory is written only on close. A read before this
            // gets an incomplete archive.
            try (FileOutputStream fos = getActivity().openFileOutput("bundle.zip", Context.MODE_PRIVATE);
                 ZipOutputStream zos = new ZipOutputStream(fos)) {
                ZipEntry zipEntry = new ZipEntry("bundle.xml");

                zos.putNextEntry(zipEntry);
                // UTF-8 keeps non-ASCII SSIDs and passwords intact after escaping.
                zos.write(vccContent.getBytes("UTF-8"));
                zos.closeEntry();
            }

            String url = String.format(vccUrl, PrinterActivity.connectedIp);

            FileInputStream zipFile = getActivity().openFileInput("bundle.zip");

            //pass zip to asynctask so that it can be sent to printer
            new SendBundleAsyncTask(zipFile, this, chosenNetwork).execute(url);

        } catch (IOException e) {
            Log.d(DEBUG_TAG, "Error creating and sending new zip file for VCC bundle", e);
            // A failure to build the zip takes the same path as a failed send: state cleared, file
            // deleted, dialog shown.
            bundleSendFailed();
        }
    }

    public ArrayAdapter getNetworks() {
        return networks;
    }

    /*
     * @Param networksList: List obtained from the printer, of all available networks */
    @Override
    public void onResultsAvailable(List<NetworkModel> networksList) {
        // Results are appended; refresh() is what empties the list first, so repeated results
        // without a refresh show duplicates.
        networks.addAll(networksList);  //Update adapter to contain available networks
    }

    /*
   * @Param: network, the network whose bundle was sent successfully  */
    @Override
    public void bundleSentSuccessfully(NetworkModel network) {
        //set network status
        SettingsHelper.networkStatus = SettingsHelper.STATUS_CONNECTING;
        // Static flag read outside this class; set before the verification task and activity
        // start.
        ReceiverActivity.connectingToNetwork = true;

        String url = String.format(verificationUrl, PrinterActivity.connectedIp);
        new VerifyConnectionAsyncTask().execute(url); //start to verify connection to the printer

        // Started right away, while the verification task is still running.
        startActivity(new Intent(getActivity(), PrinterInformationActivity.class));
    }

    @Override
    public void timeSentSuccessfully() {
    }

    /*
    * Unable to receive available networks from printer, nothing is done */
    @Override
    public void failedToFetch() {
    }

    /*
     * Failed to send network selection to printer, clears current network and sends failed dialog */
    @Override
    public void bundleSendFailed() {
        chosenNetwork = null;
        networkPassword = null;
        SettingsHelper.currentNetwork = null;
        SettingsHelper.networkStatus = SettingsHelper.STATUS_NONE;
        AnalyticsManager analyticsManager = ((AnalyticsManager) getActivity().getApplication());
        analyticsManager.logEvent(AnalyticsManager.VCC_SEND_FAILED);

        // Removes the bundle, which holds the network password in plain XML.
        getActivity().deleteFile("bundle.zip");
        // Any visible failure dialog is dismissed first so only one is shown;
        // dismissAllowingStateLoss also works after state has been saved.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
        dialog = new FragBundleSendFailedDialog();
        dialog.show(getFragmentManager(), "dialog");
    }


    /*
     * Refreshes list of networks, sends the refresh request to the printer  */
    public void refresh(ScanResultsListener caller) {
        // Old entries are cleared before the new scan, so the list is empty until results arrive.
        networks.clear();
        StartScanAsyncTask restConnector = new StartScanAsyncTask(getActivity().getApplicationContext(), caller);
        // printerURL must contain "999": ".../wifi/APScan/999" becomes ".../wifi/APScan/". Without
        // it lastIndexOf returns -1 and substring throws.
        String startScanUrl = printerURL.substring(0, printerURL.lastIndexOf("999"));
        restConnector.execute(startScanUrl);
    }

    /*
     * Creates a string containing all information to complete selection of a network
     * Returns the string, to be saved as an XML file    */
    @VisibleForTesting
    public String getXmlContents(NetworkModel network, String password) {
        // The settings are placed between the resource header and footer, in that order.
        String headerInfo = getString(R.string.bundle_header);
        String footerInfo = getString(R.string.bundle_footer);

        String settingsInfo = "<setting name=\"network.WLANSSID\">"; //SSID
        // Escaped so characters like & and < in the SSID keep the XML valid, e.g. "A&B" becomes
        // "A&amp;B".
        settingsInfo += escapeXml(network.getSsid());
        settingsInfo += "</setting>";

        // An encryption type other than NONE, WPA or WEP yields only the SSID setting.
        if (network.getEncryptionType() == NetworkModel.ENCRYPTION_TYPE.NONE) //For unsecured Networks
        {
            settingsInfo += "<setting name=\"network.WLANSECMODE\">Disabled</setting>";
        }

        if (network.getEncryptionType() == NetworkModel.ENCRYPTION_TYPE.WPA)  //For WPA secured networks
        {
            settingsInfo += "<setting name=\"network.WLANSECMODE\">WPA2/WPA - Personal</setting>"; //security mode
            settingsInfo += "<setting name=\"network.WLANPSK\">"; //security settings
            settingsInfo += escapeXml(password);
            settingsInfo += "</setting>";
        } else if (network.getEncryptionType() == NetworkModel.ENCRYPTION_TYPE.WEP) //For WEP secured networks
        {
            settingsInfo += "<setting name=\"network.WLANSECMODE\">WEP</setting>"; //WEP specific settings
            settingsInfo += "<setting name=\"network.WLANWEP1\" index=\"1\">";
            settingsInfo += escapeXml(password);
            settingsInfo += "</setting>";
            settingsInfo += "<setting name=\"network.WLANOSAUTH\">Auto</setting>";
        }

        return headerInfo + settingsInfo + footerInfo;
    }

    /* Escapes XML special characters in user supplied values, null is passed through */
    private static String escapeXml(String value) {
        // null is returned as null; the concatenation in getXmlContents then writes it as the text
        // "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
