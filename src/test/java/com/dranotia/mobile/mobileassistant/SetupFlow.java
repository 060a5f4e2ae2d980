package com.dranotia.mobile.mobileassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import printer.PrinterStandIn;

/**
 * Base of the setup tests: the phone's side of a setup, set through Robolectric's shadows, the
 * printer stand-in, and the waits a flow needs.
 */
abstract class SetupFlow {

    /** The printer stand-in's address, 127.0.0.1, as Android's DhcpInfo holds it. */
    static final int LOCALHOST = 0x0100007F;

    /** The maker's pages that the app's texts link to. */
    static final String LICENCE_PAGE = "https://www.dranotia.com/mobile-assistant/licence-agreement";
    static final String PRIVACY_PAGE = "https://www.dranotia.com/privacy-notice";
    static final String VIDEOS_PAGE = "https://www.dranotia.com/mobile-assistant/how-to-videos";

    /** The screen in front; it goes to the background when the next one starts. */
    private static ActivityController<? extends Activity> front;

    /** The printer stand-in a test started, stopped after the test. */
    PrinterStandIn printer;

    @Before
    public void setUp() {
        freshSetup();
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.stop();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the one link in a text that responds to taps; gives the address that ACTION_VIEW opens. */
    static String tapLink(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) view.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    /** Starts a screen as the system would, sending the one in front to the background. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (front != null && !front.get().isFinishing()) {
            front.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        front = controller;
        return controller.get();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh setup: terms accepted, instructions seen, location granted, and no printer chosen yet. */
    static void freshSetup() {
        SecuredPreferences preferences = new SecuredPreferences(app());
        preferences.writeValue(HomeActivity.EULA_KEY, true);
        preferences.writeValue(PrinterActivity.INSTRUCTIONS_KEY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        SettingsHelper.clearSettings();
        SettingsHelper.performFullSetup = false;
        SettingsHelper.printerImage = null;
        SettingsHelper.initializeMaps();
        FragPrinterScan.connectedDevice = null;
        PrinterActivity.connectedIp = null;
        SelectNetworkActivity.selectedNetwork = null;
        ReceiverActivity.connectingToNetwork = false;
        ReceiverActivity.showMessage = false;
        CompletedActivity.popUpShown = false;
        front = null;
    }

    static PrinterStandIn printer(String profile) throws Exception {
        return PrinterStandIn.start(new File("stubs/printer/" + profile + ".properties"));
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Joins the phone to a Wi-Fi network whose DHCP server is this machine. */
    static void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(ssid == null ? -1 : 1);
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = LOCALHOST;
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts and builds it as the system would. */
    static <T extends Activity> T next(Class<T> type, int seconds) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, seconds);
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return start(type, started[0]);
    }

    /** The AlertDialog of the android.app.DialogFragment shown under the tag, once shown. */
    static AlertDialog dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start of setup on the printer's network to its information screen. */
    static PrinterInformationActivity verifiedPrinter(String ssid) {
        join("\"" + ssid + "\"");
        start(PrinterActivity.class, null);
        return next(PrinterInformationActivity.class, 20);
    }

    /** From the printer's network to the list of networks the printer sees. */
    static SelectNetworkActivity networkList(String ssid) {
        verifiedPrinter(ssid).startWifiSetup(null);
        SelectNetworkActivity select = next(SelectNetworkActivity.class, 5);
        waitFor(() -> select.networksList.getAdapter().getCount() > 0, 10);
        return select;
    }
}
