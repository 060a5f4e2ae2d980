/*
 * Represents one nearby wireless network and builds a list of them from a JSON scan report.
 * fromJson walks each entry under "data" and reads its SSID, whether encryption is on, its quality
 * and its IE block. It keeps the entries that yield both a type and a quality and are not 802.1x,
 * then returns them strongest first. Strength is the number before "/" in the quality string, as
 * worked out by getStrengthAsInt.
 */
package com.dranotia.mobile.mobileassistant.model;

import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information for a nearby wireless network
 */
public class NetworkModel {

    private static final String DEBUG_TAG = "NETWORK_MODEL";

    public static final String JSON_DATA = "data";
    public static final String JSON_SSID = "ESSID";
    public static final String JSON_ENCRYPTION = "Encryption key";
    public static final String JSON_IE = "IE";
    public static final String JSON_VERSION = "Version";
    public static final String JSON_AUTH = "Authentication Suites";

    public static final String JSON_WPA = "WPA";
    public static final String JSON_8021x = "802.1x";
    public static final String JSON_QUALITY = "Quality";
    public static final String JSON_ON = "on";


    /**
     * These constants use the n/5 form whose leading number getStrengthAsInt parses.
     */
    public static final String SIGNAL_STRENGTH_0 = "0/5";
    public static final String SIGNAL_STRENGTH_1 = "1/5";
    public static final String SIGNAL_STRENGTH_2 = "2/5";
    public static final String SIGNAL_STRENGTH_3 = "3/5";
    public static final String SIGNAL_STRENGTH_4 = "4/5";
    public static final String SIGNAL_STRENGTH_5 = "5/5";

    @VisibleForTesting
    public String ssid;
    @VisibleForTesting
    public boolean secured;
    @VisibleForTesting
    public String quality;
    @VisibleForTesting
    public ENCRYPTION_TYPE type;

    /**
     * NONE when encryption is off, WPA when the IE Version text contains "WPA", and WEP for any
     * other secured network.
     */
    public enum ENCRYPTION_TYPE {
        NONE, WPA, WEP
    }

    public NetworkModel(String ssid, boolean secured, String quality, ENCRYPTION_TYPE type) {
        this.ssid = ssid;
        this.secured = secured;
        this.quality = quality;
        this.type = type;
    }

    /**
     * Getter for the SSID of a network
     *
     * @return SSID name
     */
    public String getSsid() {
        return this.ssid;
    }

    /**
     * Getter for the security of a network
     *
     * @return True if secured
     */
    public boolean isSecured() {
        return this.secured;
    }

    /**
     * Method to return the raw quality rating for this network
     *
     * @return the raw quality string
     */
    public String getQuality() {
        return this.quality;
    }

    /**
     * Method to get the encryption type for this network
     *
     * @return WEP, WPA, or None
     */
    public ENCRYPTION_TYPE getEncryptionType() {
        return this.type;
    }

    /**
     * Throws JSONException when the input is not an object holding a "data" object, or when an
     * entry is not an object or lacks ESSID or Encryption key. Those reads sit outside the inner
     * try, so one such entry fails the whole call.
     */
    public static List<NetworkModel> fromJson(String dataObj) throws JSONException {
        JSONObject obj = new JSONObject(dataObj);

        JSONObject networks = obj.getJSONObject(JSON_DATA);
        List<NetworkModel> items = new ArrayList<>();
        String ssid;
        ENCRYPTION_TYPE type;
        String quality;
        JSONObject jItem;
        boolean secure;
        boolean eap8021x;


        // The key names themselves are discarded. Only the value objects are read.
        Iterator<String> keys = networks.keys();
        while (keys.hasNext()) {
            jItem = networks.getJSONObject(keys.next());

            ssid = jItem.getString(JSON_SSID);
            secure = jItem.getString(JSON_ENCRYPTION).equals(JSON_ON);
            // Reset for every entry so that values from the previous network cannot carry over
            // into this one.
            eap8021x = false;
            type = null;
            quality = null;

            // Quality, type and the 802.1x check share one try, so a failure partway keeps
            // whatever was set before it. For example, an open network with quality "4/5" and no
            // IE gets type NONE, then the 802.1x read throws, eap8021x stays false and the network
            // is kept. A secured network without IE ends with a null type and is dropped.
            try {
                quality = jItem.getString(JSON_QUALITY);
                if(!secure) {
                    type = ENCRYPTION_TYPE.NONE;
                }
                else if(jItem.getJSONObject(JSON_IE).getString(JSON_VERSION).contains(JSON_WPA)) {
                    type = ENCRYPTION_TYPE.WPA;
                }
                else {
                    type = ENCRYPTION_TYPE.WEP;
                }

                // Only the first authentication suite is compared. When it equals "802.1x", the
                // network is excluded even though its quality and type are set.
                eap8021x = jItem.getJSONObject(JSON_IE).getJSONArray(JSON_AUTH).get(0).equals(JSON_8021x);
            }
            catch(JSONException e) {
                Log.d(DEBUG_TAG, "Exception parsing network data for network " + ssid, e);
            }

            // An entry is kept only when its SSID is non-empty, both its type and quality were
            // read, and it is not 802.1x.
            if(!ssid.equals("") && type != null && quality != null && !eap8021x) {
                items.add(new NetworkModel(ssid, secure, quality, type));
            }
        }

        // Sorts by descending strength. Collections.sort is stable, so equal strengths keep their
        // key iteration order, and unparseable qualities (-1) sort last. For example, "2/5", "5/5"
        // and "x/5" end up as "5/5", "2/5", "x/5".
        Collections.sort(items, new Comparator<NetworkModel>() {
            @Override
            public int compare(NetworkModel o1, NetworkModel o2) {
                int strength1 = o1.getStrengthAsInt();
                int strength2 = o2.getStrengthAsInt();

                if (strength1 < strength2)
                    return 1;
                else if (strength1 == strength2)
                    return 0;
                else
                    return -1;
            }
        });

        return items;
    }

    /**
     * Returns the quality (strength) of this network
     *
     * @return the number before "/" on success or -1 if it is not a number or there is no "/"
     */
    private int getStrengthAsInt() {
        try {
            // For example, "3/5" gives 3, and "x/5" and "5" give -1.
            return Integer.parseInt(this.quality.substring(0, this.quality.indexOf("/")));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
