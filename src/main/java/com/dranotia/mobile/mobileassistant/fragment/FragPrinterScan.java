/*
 * Finds printers by scanning Wi-Fi for networks whose SSID contains "-WSA-", or by checking
 * whether the phone is already joined to one, and reports each stage to the host activity through
 * PrinterCallbacks. The host activity must implement that interface, because every report casts
 * getActivity() to it. onAttach registers the scan receiver before onCreate runs initialize, so
 * results from the scan that initialize starts can reach it. The static wifiManager set in
 * initialize is what the receiver reads, and the static connectedDevice set in verifyConnection is
 * shared with other classes until onDestroy clears it.
 */
package com.dranotia.mobile.mobileassistant.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.dranotia.mobile.mobileassistant.PermissionActivity;
import com.dranotia.mobile.mobileassistant.util.LocationUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class FragPrinterScan extends Fragment {

    public static String connectedDevice;
    public static WifiManager wifiManager;
    public static boolean disconnected;
    public static boolean leftApp;

    private LocationUtil locationUtil;

    private static final String DEBUG_TAG = "FRAG_PRINTER_SCAN";

    /**
     * Runs on every scan-results broadcast and does nothing while wifiManager is still unset or
     * Wi-Fi is disabled.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) //reads scan results from WifiManager
        {
            if (wifiManager != null && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED)
            {
                List<ScanResult> wifiList = wifiManager.getScanResults();
                List<ScanResult> printers = new ArrayList<>();

                //find printers and add to list
                for (ScanResult result : wifiList) {
                    // Same "-WSA-" marker that initialize and verifyConnection use to recognise a
                    // printer network.
                    if (result.SSID.contains("-WSA-")) {
                        printers.add(result);
                    }
                }

                ((PrinterCallbacks) getActivity()).gotScanResults(printers);

            }
        }
    };

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Registered on the application context, so onDetach must unregister on that same context.
        getActivity().getApplicationContext().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onDetach() {
        // Any exception from unregistering is swallowed, so a detach with no registered receiver
        // does not crash.
        try {
            getActivity().getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration changes, so initialize and its
        // scan run once, not on every rotation.
        setRetainInstance(true);
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectedDevice = null;
    }

    public String getConnectedDevice() {
        return connectedDevice;
    }

    public void initialize() {
        locationUtil = new LocationUtil();
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //Enable WiFi if it is disabled
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        //scan for wifi networks if permissions are granted
        if (locationUtil.isAllPermissionGranted(getActivity())) {
            // If the phone is already on a printer network, the scan is skipped and the connection
            // is verified directly.
            if (wifiManager.getConnectionInfo().getSSID().contains("-WSA-")) {
                verifyConnection();
            } else {
                wifiManager.startScan();
                ((PrinterCallbacks) getActivity()).retrievingScanResults();
            }
        } else {
            startPermissionActivity();
        }
    }

    public void verifyConnection() {
        ((PrinterCallbacks) getActivity()).verifying();
        locationUtil = new LocationUtil();
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // A network id of -1 means Wi-Fi is on but not joined to any network, which counts as a
        // failed verification.
        if (wifiManager != null && (!wifiManager.isWifiEnabled() || wifiManager.getConnectionInfo() == null || wifiManager.getConnectionInfo().getNetworkId() == -1)) {
            ((PrinterCallbacks) getActivity()).verificationFailed();
            return;
        }

        if (locationUtil.isAllPermissionGranted(getActivity())) {
            String SSID = wifiManager.getConnectionInfo().getSSID(); //retrieves name of the connected network

            if (SSID.contains("-WSA-")) {
                // getSSID wraps the name in quotes, so "\"X-WSA-1\"" is stored as X-WSA-1.
                connectedDevice = SSID.replace("\"", "");
                // The DHCP server of the printer's network is taken as the printer's address.
                InetAddress printerIp = getAddress(wifiManager.getDhcpInfo().serverAddress);
                Log.d(DEBUG_TAG, "Printer IP: " + printerIp);

                ((PrinterCallbacks) getActivity()).connected(printerIp);
            } else //device is not a compatible printer
            {
                ((PrinterCallbacks) getActivity()).verificationFailed();
            }
        } else {
            startPermissionActivity();
        }
    }

    /**
     * Unpacks an IPv4 address stored lowest byte first, e.g. 0x0101A8C0 gives bytes 0xC0, 0xA8,
     * 0x01, 0x01, which is 192.168.1.1. Four bytes is always a valid length, so the null branch is
     * not reached by this input.
     */
    public InetAddress getAddress(int hex) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (hex & 0xFF);
        bytes[1] = (byte) ((hex >> 8) & 0xFF);
        bytes[2] = (byte) ((hex >> 16) & 0xFF);
        bytes[3] = (byte) ((hex >> 24) & 0xFF);

        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public void startPermissionActivity() {
        try {
            startActivity(new Intent(getActivity(), PermissionActivity.class));
        } catch (Exception e) {
            Log.d(DEBUG_TAG, "Failed to start PermissionActivity");
        }
        // The activity finishes even when PermissionActivity fails to start.
        getActivity().finish();
    }

    /**
     * Scan-side calls are retrievingScanResults then gotScanResults, and verification calls are
     * verifying then connected or verificationFailed.
     */
    public interface PrinterCallbacks {
        void retrievingScanResults();

        void gotScanResults(List<ScanResult> printers);

        void verifying();

        void connected(InetAddress address);

        void settingsVerified();

        void verificationFailed();

    }
}
