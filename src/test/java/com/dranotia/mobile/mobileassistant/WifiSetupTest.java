/*
 * Runs the printer setup screens end to end under Robolectric, against a local printer started
 * from a properties profile whose request log and settings map the tests read. Wi-Fi is faked by
 * installing scan results and sending network-state broadcasts, then running the main looper so
 * the app's receivers see them. Each screen the app starts is caught with next() and built as the
 * system would. The tests lean on static fields in SettingsHelper, FragPrinterScan,
 * PrinterActivity and ReceiverActivity, which SetupFlow resets before each test, so a test that
 * sets them by hand must keep them consistent.
 */
package com.dranotia.mobile.mobileassistant;

import static com.dranotia.mobile.mobileassistant.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranotia.mobile.mobileassistant.dialog.CancelFullSetupDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragBundleSendFailedDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragDeviceDisconnectedDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragPrinterInvalidConnectionDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Finding, verifying and moving a printer onto the user's Wi-Fi, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSetupTest extends SetupFlow {

    /**
     * Builds one ScanResult per SSID with only its name set, installs the list on the WifiManager
     * and sends SCAN_RESULTS_AVAILABLE_ACTION. waitFor with an always-true condition and zero
     * seconds skips its loop and idles the main looper once, so the broadcast is handled before
     * the caller asserts.
     */
    private static void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi()).setScanResults(results);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> true, 0);
    }


    /**
     * The coarse state is CONNECTED only for DetailedState.CONNECTED and DISCONNECTED otherwise;
     * type 1 is ConnectivityManager.TYPE_WIFI. The extra info carries the quoted SSID or null, and
     * the single looper pass delivers the broadcast.
     */
    private static void networkState(NetworkInfo.DetailedState state, String ssid) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(info).setExtraInfo(ssid);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        waitFor(() -> true, 0);
    }

    /**
     * Counts log lines that begin with the request prefix, holding the list's monitor while
     * streaming; that only keeps out writers that lock the same list.
     */
    private static int count(List<String> log, String call) {
        synchronized (log) {
            return (int) log.stream().filter(line -> line.startsWith(call)).count();
        }
    }

    /**
     * Clicks every row whose SSID matches, building its view through getView because the list is
     * never laid out. A name that is absent clicks nothing, and the following next() then times
     * out.
     */
    private static void choose(SelectNetworkActivity select, String ssid) {
        ListView list = select.networksList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NetworkModel) list.getAdapter().getItem(i)).getSsid().equals(ssid)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void findPrinterListsOnlyPrinterNetworks() {
        // Emptying this preferences file makes this first visit show the instructions dialog,
        // which the next lines check.
        app().getSharedPreferences("default.mobile.assist.secured.shared.preferences", Context.MODE_PRIVATE).edit().clear().commit();
        join("\"HomeNet\"");
        PrinterActivity printers = start(PrinterActivity.class, null);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        assertEquals(3, ((ViewPager) instructions.findViewById(R.id.instructions_viewpager)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) instructions.findViewById(R.id.tab_layout)).getTabCount());
        instructions.findViewById(R.id.exit).performClick();
        assertFalse(instructions.isShowing());

        // HomeNet is left out, the two printer names keep scan order joined by a newline, and the
        // heading switches between the plural and singular strings with the count.
        scanFinds("A-WSA-1", "HomeNet", "B-WSA-2");
        assertEquals(app().getString(R.string.nearby_printers), text(printers, R.id.printer_found));
        assertEquals("A-WSA-1\nB-WSA-2", text(printers, R.id.printer_ids));
        scanFinds("A-WSA-1");
        assertEquals(app().getString(R.string.nearby_printer), text(printers, R.id.printer_found));
        assertEquals("A-WSA-1", text(printers, R.id.printer_ids));
        // With no printer network in the results, the no-printers text appears with its videos
        // link and the list of ids is hidden.
        scanFinds("HomeNet");
        assertEquals(View.VISIBLE, printers.findViewById(R.id.no_printers).getVisibility());
        assertEquals(VIDEOS_PAGE, tapLink(printers, R.id.no_printers));
        assertEquals(View.GONE, printers.findViewById(R.id.printer_ids).getVisibility());
        printers.goToWifi(null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(printers).getNextStartedActivity().getAction());

        // later visits: no instructions; the refresh dialog stays until results come or 5 s pass
        PrinterActivity again = start(PrinterActivity.class, null);
        // Across both visits only one dialog with the instructions pager was ever shown, so the
        // second PrinterActivity skipped it.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown.findViewById(R.id.instructions_viewpager) != null).count());
        again.retrievingScanResults();
        waitFor(() -> again.modal.getDialog() != null && again.modal.getDialog().isShowing(), 1);
        // A scan result arriving while the refresh dialog is up sets modal back to null at once.
        scanFinds("A-WSA-1");
        assertNull(again.modal);
        again.retrievingScanResults();
        waitFor(() -> again.modal.getDialog() != null && again.modal.getDialog().isShowing(), 1);
        // Without a result the fragment tagged modal_dialog goes away on its own; the 7-second
        // bound leaves room past its limit.
        waitFor(() -> again.getFragmentManager().findFragmentByTag("modal_dialog") == null, 7);

        // a verification that starts meanwhile keeps the dialog past the scan's 5 s
        again.retrievingScanResults();
        waitFor(() -> again.modal.getDialog() != null && again.modal.getDialog().isShowing(), 1);
        again.verifying();
        long verifyingSince = System.currentTimeMillis();
        // The condition is only elapsed time, so waitFor keeps idling the looper for over 6 s,
        // letting any pending dismissal run before the check.
        waitFor(() -> System.currentTimeMillis() - verifyingSince > 6000, 7);
        assertTrue(again.modal.getDialog().isShowing());
    }

    @Test
    public void joinedToAPrinterNetworkTheAppVerifiesThePrinter() throws Exception {
        // The full-setup profile answers the Settings request, so performFullSetup becomes true
        // and the model, SSID and a decoded bitmap icon come from the printer.
        printer = printer("full-setup");
        PrinterInformationActivity info = verifiedPrinter("MX622-WSA-1");
        assertEquals("127.0.0.1", PrinterActivity.connectedIp);
        assertTrue(SettingsHelper.performFullSetup);
        assertTrue(printer.log.contains("GET /webglue/webui/nodedata/Settings"));
        assertEquals("Model: MX622", text(info, R.id.printer_model));
        assertEquals("MX622-WSA-1", text(info, R.id.printer_ssid));
        assertTrue(((ImageView) info.findViewById(R.id.printer_icon)).getDrawable() instanceof BitmapDrawable);
        info.cancelSetup(null);
        // Called for its looper idle, so the fragment transaction has committed before the lookup.
        dialog(info, "dialog");
        assertTrue(info.getFragmentManager().findFragmentByTag("dialog") instanceof CancelFullSetupDialog);
    }

    @Test
    public void aPrinterThatDoesNotAnswerIsRetriedFiveTimesThenReported() throws Exception {
        printer = printer("printer-only");
        // With accessPointOn false the printer does not answer, and the log ends with six Device
        // requests: the first try and five retries.
        printer.accessPointOn = false;
        join("\"SF431-WSA-7\"");
        PrinterActivity printers = start(PrinterActivity.class, null);
        waitFor(() -> printers.modal instanceof FragPrinterInvalidConnectionDialog, 20);
        assertEquals(6, count(printer.log, "GET /webglue/webui/nodedata/Device"));
        AlertDialog invalid = dialog(printers, "modal_dialog");
        click(invalid, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(printers).getNextStartedActivity().getAction());
        // The same AlertDialog is clicked again for its negative button after the positive one
        // opened Wi-Fi settings.
        click(invalid, AlertDialog.BUTTON_NEGATIVE);

        // coming back to the app verifies again
        printer.accessPointOn = true;
        // Losing and then regaining window focus makes the activity verify again, and this time
        // the printer answers.
        printers.onWindowFocusChanged(false);
        printers.onWindowFocusChanged(true);
        PrinterInformationActivity info = next(PrinterInformationActivity.class, 10);
        // This profile has no printer image, so the request is logged as not found and the icon
        // falls back to the icon_sfp resource; performFullSetup stays false.
        assertTrue(printer.log.contains("GET /images/printer_image.png <- not found"));
        assertFalse(SettingsHelper.performFullSetup);
        assertEquals(R.drawable.icon_sfp, shadowOf(((ImageView) info.findViewById(R.id.printer_icon)).getDrawable()).getCreatedFromResId());

        // skip: connect now or not
        info.findViewById(R.id.skip_wifi_text).performClick();
        // A positive answer to the skip prompt goes to SelectNetworkActivity; skipWifiSetup
        // reopens the prompt, and the negative answer goes to InformationActivity.
        click(dialog(info, "dialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SelectNetworkActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.skipWifiSetup(null);
        click(dialog(info, "dialog"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(InformationActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // cancel a printer-only setup, confirmed, back Home
        info.findViewById(R.id.cancel_wifi_text).performClick();
        // Cancelling asks twice, and only after both positive answers does Home start and
        // connectedDevice become null.
        click(dialog(info, "dialog"), AlertDialog.BUTTON_POSITIVE);
        click(dialog(info, "dialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertNull(FragPrinterScan.connectedDevice);
        // Back from the information screen also returns Home and finishes the screen.
        info.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void aNetworkThatIsNoPrinterIsReportedAtOnce() {
        join("\"HomeNet\"");
        PrinterActivity printers = start(PrinterActivity.class, null);
        // No printer is started and the invalid dialog must appear within 1 s, so this network is
        // reported without the retry round seen for SF431-WSA-7.
        printers.printerFragment.verifyConnection();
        waitFor(() -> printers.modal instanceof FragPrinterInvalidConnectionDialog, 1);
    }

    @Test
    public void theChoiceOfNetworksComesFromThePrinterStrongestFirst() throws Exception {
        printer = printer("full-setup");
        // With defaultScanReady false the first list is unavailable and the default_results_error
        // toast shows, yet the list still fills with three networks.
        printer.defaultScanReady = false;
        SelectNetworkActivity select = networkList("MX622-WSA-1");
        assertEquals(app().getString(R.string.default_results_error), ShadowToast.getTextOfLatestToast());
        ListView list = select.networksList;
        assertEquals(3, list.getAdapter().getCount());
        // Rows are ordered strongest signal first. The strength and lock images keep their
        // drawable ids as view tags, and an open network's lock is the transparent color.
        String[] expected = {"Cafe", "HomeNet", "OldLab"};
        int[] strength = {R.drawable.icon_wifi_4, R.drawable.icon_wifi_3, R.drawable.icon_wifi_2};
        int[] lock = {android.R.color.transparent, R.drawable.icon_secure, R.drawable.icon_secure};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.network_name)).getText().toString());
            assertEquals(strength[i], row.findViewById(R.id.strength_image).getTag());
            assertEquals(lock[i], row.findViewById(R.id.secured_image).getTag());
        }

        // Refresh empties the adapter at once and refills it after a second APScan POST; the
        // refresh dialog is gone when the results arrive.
        shadowOf(select).clickMenuItem(R.id.refresh);
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 3, 10);
        assertNull(select.getFragmentManager().findFragmentByTag("refresh_dialog"));
        assertEquals(2, count(printer.log, "POST /webservices/wifi/APScan/"));

        printer.accessPointOn = false;
        // With the printer silent, the refresh dialog still closes within 5 s and the
        // refresh_results_error toast is shown.
        shadowOf(select).clickMenuItem(R.id.refresh);
        waitFor(() -> select.getFragmentManager().findFragmentByTag("refresh_dialog") == null, 5);
        assertEquals(app().getString(R.string.refresh_results_error), ShadowToast.getTextOfLatestToast());

        // Other network clears selectedNetwork and opens NetworkActivity with the custom-network
        // fields visible.
        select.findViewById(R.id.other_network).performClick();
        assertNull(SelectNetworkActivity.selectedNetwork);
        NetworkActivity custom = next(NetworkActivity.class, 1);
        assertEquals(View.VISIBLE, custom.findViewById(R.id.custom_network).getVisibility());
    }

    @Test
    public void anOpenNetworkIsJoinedAtOnce() throws Exception {
        printer = printer("full-setup");
        SelectNetworkActivity select = networkList("MX622-WSA-1");
        // Cafe is the open row, so picking it skips the password screen; the printer ends with
        // WLANSSID Cafe and WLANSECMODE Disabled.
        choose(select, "Cafe");
        PrinterInformationActivity info = next(PrinterInformationActivity.class, 10);
        waitFor(() -> SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTED, 10);
        assertEquals(app().getString(R.string.status_connected), text(info, R.id.network_status_field));
        assertEquals("Cafe", text(info, R.id.network_name_field));
        assertTrue(info.findViewById(R.id.continue_to_setup_button).isEnabled());
        assertEquals("Cafe", printer.settings.get("network.WLANSSID"));
        assertEquals("Disabled", printer.settings.get("network.WLANSECMODE"));
    }

    @Test
    public void aSecuredNetworkAsksForItsPassword() throws Exception {
        printer = printer("full-setup");
        SelectNetworkActivity select = networkList("MX622-WSA-1");
        choose(select, "HomeNet");
        NetworkActivity network = next(NetworkActivity.class, 1);
        View submit = network.findViewById(R.id.submit_network);
        // Submit stays disabled until a password is typed, and show_password switches to
        // HideReturnsTransformationMethod, which shows the characters.
        assertFalse(submit.isEnabled());
        network.findViewById(R.id.show_password).performClick();
        assertTrue(network.passwordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        // a wrong password never completes: connecting, then not connected
        network.passwordInput.setText("wrong");
        assertTrue(submit.isEnabled());
        // The keyboard's done action on the password field submits just as the button does.
        network.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        PrinterInformationActivity info = next(PrinterInformationActivity.class, 10);
        assertEquals(app().getString(R.string.status_connecting), text(info, R.id.network_status_field));
        // A wrong password moves the status from connecting to failed within 30 s; the test then
        // types into the same NetworkActivity again.
        waitFor(() -> SettingsHelper.networkStatus == SettingsHelper.STATUS_FAILED, 30);
        assertEquals(app().getString(R.string.status_not_connected), text(info, R.id.network_status_field));

        network.passwordInput.setText("secret&1");
        network.finishSetup(null);
        info = next(PrinterInformationActivity.class, 10);
        waitFor(() -> SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTED, 10);
        // The XML marks a WPA network as WPA2/WPA - Personal and escapes the ampersand in the key.
        assertTrue(printer.log.stream().anyMatch(line -> line.contains(
                "<setting name=\"network.WLANSECMODE\">WPA2/WPA - Personal</setting><setting name=\"network.WLANPSK\">secret&amp;1</setting>")));
        assertEquals(app().getString(R.string.status_connected), text(info, R.id.network_status_field));
    }

    @Test
    public void aCustomNetworkIsSentInItsOwnMode() throws Exception {
        // Setting these statics by hand lets NetworkActivity start directly, as if a printer had
        // been verified at 127.0.0.1.
        PrinterActivity.connectedIp = "127.0.0.1";
        FragPrinterScan.connectedDevice = "MX622-WSA-1";
        NetworkActivity custom = start(NetworkActivity.class, null);
        View submit = custom.findViewById(R.id.submit_network);
        EditText ssid = custom.findViewById(R.id.network_selection);
        assertFalse(submit.isEnabled());
        ssid.setText("Lab <5>");
        assertTrue(submit.isEnabled());
        // Choosing security entry 1 shows the password fields and disables submit until a key is
        // typed; the looper pass lets the selection listener run.
        custom.networkSecurityInput.setSelection(1);
        waitFor(() -> true, 0);
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.password_fields).getVisibility());
        custom.passwordInput.setText("k\"ey");
        assertTrue(submit.isEnabled());

        // getXmlContents escapes angle brackets, ampersands and quotes in names and keys. WEP puts
        // the key in WLANWEP1 with index 1 plus WLANOSAUTH Auto, and an open network's settings
        // end right after WLANSECMODE Disabled.
        String wep = custom.networkFragment.getXmlContents(new NetworkModel("Lab <5>", true, null, NetworkModel.ENCRYPTION_TYPE.WEP), "k\"ey");
        assertTrue(wep.contains("<setting name=\"network.WLANSSID\">Lab &lt;5&gt;</setting><setting name=\"network.WLANSECMODE\">WEP</setting>"
                + "<setting name=\"network.WLANWEP1\" index=\"1\">k&quot;ey</setting><setting name=\"network.WLANOSAUTH\">Auto</setting>"));
        assertTrue(wep.startsWith("<?xml"));
        String open = custom.networkFragment.getXmlContents(new NetworkModel("A&B", false, null, NetworkModel.ENCRYPTION_TYPE.NONE), "");
        assertTrue(open.contains("<setting name=\"network.WLANSSID\">A&amp;B</setting><setting name=\"network.WLANSECMODE\">Disabled</setting></settings>"));

        // a send that fails: the dialog, and no bundle left behind
        printer = printer("full-setup");
        // The printer is started only now, after the XML checks, and is made silent, so the send
        // from finishSetup fails.
        printer.accessPointOn = false;
        custom.finishSetup(null);
        waitFor(() -> custom.networkFragment.dialog instanceof FragBundleSendFailedDialog, 10);
        assertFalse(app().getFileStreamPath("bundle.zip").exists());
        assertNull(SettingsHelper.currentNetwork);
    }

    @Test
    public void losingThePrinterNetworkDuringSetupIsReported() throws Exception {
        printer = printer("full-setup");
        SelectNetworkActivity select = networkList("MX622-WSA-1");
        // A disconnect while on the printer network puts FragDeviceDisconnectedDialog in modal.
        // Its positive answer opens Wi-Fi settings, and a second disconnect brings it back for the
        // negative answer, which goes Home.
        networkState(NetworkInfo.DetailedState.DISCONNECTED, null);
        assertTrue(select.modal instanceof FragDeviceDisconnectedDialog);
        AlertDialog lost = dialog(select, "dialog");
        click(lost, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());
        networkState(NetworkInfo.DetailedState.DISCONNECTED, null);
        click(dialog(select, "dialog"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(HomeActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        // joining another network, and a loss held back while the printer joins, shown when it fails
        FragPrinterScan.connectedDevice = "MX622-WSA-1";
        // With modal cleared and connectedDevice set, connecting to a network other than the
        // printer's is reported the same way as losing it.
        select.modal = null;
        networkState(NetworkInfo.DetailedState.CONNECTED, "\"HomeNet\"");
        assertTrue(select.modal instanceof FragDeviceDisconnectedDialog);
        choose(select, "OldLab");
        NetworkActivity network = next(NetworkActivity.class, 1);
        network.passwordInput.setText("wrong");
        network.finishSetup(null);
        PrinterInformationActivity info = next(PrinterInformationActivity.class, 10);
        // While the printer tries OldLab with a wrong password, a disconnect only sets showMessage
        // and leaves modal null; the dialog shows once the join fails.
        networkState(NetworkInfo.DetailedState.DISCONNECTED, null);
        assertNull(info.modal);
        assertTrue(ReceiverActivity.showMessage);
        waitFor(() -> info.modal instanceof FragDeviceDisconnectedDialog, 30);
    }

    @Test
    public void networkListRules() throws Exception {
        // fromJson drops entries with an empty ESSID or no Quality, and secured ones it cannot
        // classify (802.1x, or no IE). WPA2 with PSK becomes WPA and encryption with IE version
        // none becomes WEP. Readable qualities sort strongest first, and unreadable ones such as
        // x/5 or 5 come after them.
        List<NetworkModel> networks = NetworkModel.fromJson("{\"data\":{"
                + "\"a\":{\"ESSID\":\"Weak\",\"Encryption key\":\"off\",\"Quality\":\"1/5\"},"
                + "\"b\":{\"ESSID\":\"Odd\",\"Encryption key\":\"off\",\"Quality\":\"x/5\"},"
                + "\"b2\":{\"ESSID\":\"NoSlash\",\"Encryption key\":\"off\",\"Quality\":\"5\"},"
                + "\"c\":{\"ESSID\":\"Strong\",\"Encryption key\":\"on\",\"Quality\":\"5/5\",\"IE\":{\"Version\":\"WPA2\",\"Authentication Suites\":[\"PSK\"]}},"
                + "\"d\":{\"ESSID\":\"Wep\",\"Encryption key\":\"on\",\"Quality\":\"3/5\",\"IE\":{\"Version\":\"none\",\"Authentication Suites\":[\"none\"]}},"
                + "\"e\":{\"ESSID\":\"Eap\",\"Encryption key\":\"on\",\"Quality\":\"4/5\",\"IE\":{\"Version\":\"WPA2\",\"Authentication Suites\":[\"802.1x\"]}},"
                + "\"f\":{\"ESSID\":\"NoIe\",\"Encryption key\":\"on\",\"Quality\":\"4/5\"},"
                + "\"g\":{\"ESSID\":\"\",\"Encryption key\":\"off\",\"Quality\":\"4/5\"},"
                + "\"h\":{\"ESSID\":\"NoQuality\",\"Encryption key\":\"off\"}}}");
        List<String> names = new ArrayList<>();
        for (NetworkModel network : networks) {
            names.add(network.getSsid() + ":" + network.getEncryptionType());
        }
        assertEquals(List.of("Strong:WPA", "Wep:WEP", "Weak:NONE", "Odd:NONE", "NoSlash:NONE"), names);

        PrinterActivity printers = start(PrinterActivity.class, null);
        // The int is read low byte first, as DhcpInfo stores addresses: 0x0101A8C0 has bytes C0,
        // A8, 01, 01 from low to high, which gives 192.168.1.1.
        assertEquals("192.168.1.1", printers.printerFragment.getAddress(0x0101A8C0).getHostAddress());
    }
}
