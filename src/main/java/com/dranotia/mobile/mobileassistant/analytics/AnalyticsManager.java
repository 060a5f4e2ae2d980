/*
 * Acts as the app's Application object and its single entry to Firebase Analytics. onCreate stores
 * the application context in a static field, takes the FirebaseAnalytics instance and turns
 * collection on or off from a stored consent flag. setAllowAnalytics writes that flag and applies
 * it at once, and getAllowAnalytics reads it back. logEvent and logConnectionAttempt forward
 * events to Firebase, and dialogs reach them by casting their activity's Application to this
 * class. Every method that uses mFirebaseAnalytics depends on onCreate having run first, because
 * that field is only assigned there.
 */
package com.dranotia.mobile.mobileassistant.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranotia.mobile.mobileassistant.HomeActivity;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;

public class AnalyticsManager extends Application {

    //Screen view events
    public static final String VIEW_HOME = "view_home_screen";
    /**
     * Event names sent to Firebase as given; changing a value starts a new event series in the
     * reports rather than renaming the old one.
     */
    public static final String VIEW_SUCCESS = "view_success";
    public static final String VIEW_PRINTERS = "view_printers";
    public static final String VIEW_NETWORK_INFO = "view_network_info";
    public static final String VIEW_NETWORK_LIST = "view_network_list";
    public static final String VIEW_HOW_TO = "view_how_to_screen";
    public static final String VIEW_ABOUT = "view_about";

    //List related
    public static final String REFRESH_NETWORKS = "refresh_networks";

    //Connection
    public static final String CONNECTION_ATTEMPT = "network_connection_attempt";
    public static final String CONNECTION_FAILED = "network_connection_failed";
    public static final String CONNECTION_SUCCESS = "network_connection_success";
    public static final String CUSTOM_NETWORK = "selected_custom_network";
    public static final String SHOW_PASSWORD = "show_password";

    //ssl
    public static final String DISABLE_SSL_ACCEPTED = "android_7_disable_ssl_accepted";
    public static final String DISABLE_SSL_REJECTED = "android_7_disable_ssl_rejected";

    //Post Connect/LMP
    public static final String LAUNCH_LMP_AFTER_SETUP = "launch_lmp_after_setup";
    public static final String LAUNCH_LMP_HOWTO = "launch_lmp_howto";

    //VCC Events
    public static final String VCC_SEND_FAILED = "vcc_send_failed";

    //How-To Events
    public static final String PRINTER_CONNECTION_INVALID = "printer_invalid_connection";
    public static final String LAUNCH_HOWTO_VIDEOS_FROM_LIST = "launch_howto_videos_from_list";
    public static final String LAUNCH_HOWTO_VIDEOS_FROM_PAGE = "launch_howto_videos_from_page";

    /**
     * Static so code without a Context can reach one; it stays null until onCreate runs.
     */
    public static Context currentContext;

    /**
     * Null until onCreate assigns it, so calling any logging method earlier throws
     * NullPointerException.
     */
    @VisibleForTesting
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        currentContext = getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reading the stored flag here makes an earlier opt-out last across app restarts.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(getAllowAnalytics());
    }

    /**
     * Persists the choice under HomeActivity.EULA_KEY first and then applies it, so the runtime
     * state and the stored flag agree.
     */
    public void setAllowAnalytics(boolean allowAnalytics) {
        SecuredPreferences prefs = new SecuredPreferences(getApplicationContext());
        prefs.writeValue(HomeActivity.EULA_KEY, allowAnalytics);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(allowAnalytics);
    }

    public boolean getAllowAnalytics(){
        SecuredPreferences prefs = new SecuredPreferences(getApplicationContext());
        // Defaults to true, so collection stays on until a false value has been stored.
        return prefs.getValue(HomeActivity.EULA_KEY, true);
    }

    public void logEvent(String eventName) {
        // An empty Bundle sends the event with no parameters.
        mFirebaseAnalytics.logEvent(eventName, new Bundle());
    }

    public void logConnectionAttempt(String deviceModelName, NetworkModel.ENCRYPTION_TYPE encryptionType) {
        Bundle bundle = new Bundle();
        bundle.putString("modelName", deviceModelName);
        // toString gives the enum constant's name; a null encryptionType throws
        // NullPointerException here before anything is logged.
        bundle.putString("encryptionType", encryptionType.toString());
        mFirebaseAnalytics.logEvent(AnalyticsManager.CONNECTION_ATTEMPT, bundle);
    }
}
