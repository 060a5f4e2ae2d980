package com.dranotia.mobile.mobileassistant;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.FragPrinterInvalidConnectionDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragRefreshDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.fragment.InstructionsPagerAdapter;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;
import com.dranotia.mobile.mobileassistant.task.CheckSettingsAsyncTask;

import java.net.InetAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists nearby printer networks reported by FragPrinterScan. Once one is joined, it checks the
 * printer's settings over HTTPS before opening PrinterInformationActivity. All scan and
 * verification outcomes arrive through the PrinterCallbacks methods below.
 */
public class PrinterActivity extends AppCompatActivity implements FragPrinterScan.PrinterCallbacks {
    private static final String TAG_FRAGMENT="printer_fragment";
    public FragPrinterScan printerFragment;
    private static final String settingsUrl="https://%s/webglue/webui/nodedata/";
    public static final String INSTRUCTIONS_KEY = "instructions";
    private boolean doRetry;

    @VisibleForTesting
    public DialogFragment modal;
    private Dialog instructionsDialog;

    /**
     * Set in connected() and reused by delayed retries in verificationFailed, so it must be set
     * before any retry is scheduled.
     */
    public static String connectedIp;

    private Timer timer;
    private Timer retryTimer;
    private int retries = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printers);
        FragmentManager fragmentManager = getFragmentManager();
        // The scan fragment is found by tag first, so recreating the activity does not add a
        // second instance.
        printerFragment = (FragPrinterScan) fragmentManager.findFragmentByTag(TAG_FRAGMENT);

        // Restore a dialog if one was active before rotation
        modal = (DialogFragment) fragmentManager.findFragmentByTag("modal_dialog");

        // log
        AnalyticsManager mgr = (AnalyticsManager)getApplication();
        mgr.logEvent(AnalyticsManager.VIEW_PRINTERS);

        TextView vidMsg = findViewById(R.id.no_printers);
        vidMsg.setMovementMethod(LinkMovementMethod.getInstance());
        vidMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager mgr = (AnalyticsManager)getApplication();
                mgr.logEvent(AnalyticsManager.LAUNCH_HOWTO_VIDEOS_FROM_LIST);
            }
        });
        SettingsHelper.clearSettings();

        // Initialize fragment
        if (printerFragment == null) {
            printerFragment=new FragPrinterScan();
            fragmentManager.beginTransaction().add(printerFragment, TAG_FRAGMENT).commit();
        }

        SecuredPreferences preferences = new SecuredPreferences(getApplicationContext());
        // Instructions open automatically only while the key is absent; showInstructions writes
        // it.
        if (!preferences.contains(INSTRUCTIONS_KEY)) {
            showInstructions(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs also take window focus, so focus loss only counts as leaving the app when
        // neither the modal nor the instructions dialog is showing.
        if (!hasFocus && (modal == null || modal.getDialog() == null || !modal.getDialog().isShowing()) &&
                (instructionsDialog == null || !instructionsDialog.isShowing())) {
            // focus has changed but dialog isn't up -- we've left the app
            FragPrinterScan.leftApp = true;
            return;
        }

        // focus changed and left after dealing with dialogs
        if (FragPrinterScan.leftApp) {
            // reset
            FragPrinterScan.leftApp = false;
            printerFragment.verifyConnection();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // doRetry gates verificationFailed: retries are only scheduled between onStart and onStop.
        doRetry = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        doRetry = false;
    }

    public void goToWifi(View view) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void showInstructions(View v) {
        SecuredPreferences preferences = new SecuredPreferences(getApplicationContext());

        // The key is written before the dialog is shown, so it auto-opens once even if dismissed
        // at once.
        preferences.writeValue(INSTRUCTIONS_KEY, true);
        instructionsDialog = new Dialog(this, R.style.DarkDialogTheme);
        instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        instructionsDialog.setContentView(R.layout.instructions_dialog);

        // exit
        ImageView exit = instructionsDialog.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionsDialog.dismiss();
            }
        });

        // adapter for pager
        ViewPager instructions = instructionsDialog.findViewById(R.id.instructions_viewpager);
        InstructionsPagerAdapter adapter = new InstructionsPagerAdapter(this);
        instructions.setAdapter(adapter);

        // setup androidx tab layout for the pager
        TabLayout tabs = instructionsDialog.findViewById(R.id.tab_layout);
        tabs.setupWithViewPager(instructions, true);

        // go show the dialog
        instructionsDialog.show();
    }

    /** interface implementations **/
    /** from FragPrinterScan.PrinterCallbacks **/
    @Override
    public void verificationFailed() {
        if (!doRetry) {
            // we are stopped, don't repeat until restarted
            return;
        }

        // The post-increment lets counts 0 to 4 through, so there are at most five retries and the
        // sixth failure shows the invalid-connection dialog. No retry happens without a connected
        // device.
        if (retries++ < 5 && FragPrinterScan.connectedDevice != null) {
            // try to verify again
            if (retryTimer != null) {
                // Cancel any pending retry so that at most one delayed check is outstanding.
                retryTimer.cancel();
                retryTimer.purge();
                retryTimer = null;
            }

            // retry after a couple of seconds
            retryTimer = new Timer();
            // The settings check is re-run 2000 ms later against the same connectedIp.
            retryTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    new CheckSettingsAsyncTask(PrinterActivity.this)
                            .execute(String.format(settingsUrl, connectedIp));
                }
            }, 2000);

            return;
        }
        // Reset so the next failure sequence again gets five retries, and stop the last retry's
        // timer.
        retries = 0;
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }
        if (modal != null) {
            modal.dismissAllowingStateLoss();
            modal = null;
        }
        modal = new FragPrinterInvalidConnectionDialog();
        // The same "modal_dialog" tag lets onCreate recover this dialog after recreation.
        modal.show(getFragmentManager(), "modal_dialog");
        AnalyticsManager mgr = (AnalyticsManager)getApplication();
        mgr.logEvent(AnalyticsManager.PRINTER_CONNECTION_INVALID);
    }

    @Override
    public void connected(InetAddress address) {
        // Check and see if we have settings already - if we do, connect directly
        // to the next activity

        // we have an InetAddress but we prefer a string -- reconstruct the settings URL
        connectedIp = address.getHostAddress();
        // A fresh connection drops any pending retry and restarts the retry count, so a stale
        // check cannot fire for the old address.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }
        retries = 0;

        new CheckSettingsAsyncTask(this)
                .execute(String.format(settingsUrl, connectedIp));
    }

    @Override
    public void verifying() {
        // From here on the "modal_dialog" belongs to the verification, so a scan's 5 s timer must
        // not close it.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // A visible dialog is left as it is rather than stacking a second one.
        if (modal != null && modal.isVisible()) {
            return;
        }

        if (instructionsDialog != null && instructionsDialog.isShowing()) {
            // The refresh dialog is not cancellable, so the instructions are closed first.
            instructionsDialog.dismiss();
        }

        modal = new FragRefreshDialog();
        modal.setCancelable(false);
        modal.show(getFragmentManager(), "modal_dialog");
    }

    @Override
    public void settingsVerified() {
        if (modal != null && modal.getDialog() != null && modal.getDialog().isShowing()) {
            modal.dismissAllowingStateLoss();
            modal = null;
        }
        // Stop any pending retry so a late check cannot re-run callbacks after moving on.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }
        // we might have come back from a dialog which forced us to repeat this step
        FragPrinterScan.leftApp = false;
        // open next activity
        startActivity(new Intent(getApplicationContext(), PrinterInformationActivity.class));
    }

    /** callback from getting scan results **/
    @Override
    public void retrievingScanResults() {
        // don't put up the refresh dialog while the instructions are showing
        if (instructionsDialog != null && instructionsDialog.isShowing()) {
            return;
        }

        // This non-cancellable dialog is closed either by gotScanResults or by the 5000 ms timer
        // below, whichever comes first, unless verifying takes it over.
        modal = new FragRefreshDialog();
        modal.setCancelable(false);
        modal.show(getFragmentManager(), "modal_dialog");

        // wait a maximum of 5 seconds for the scan and then take whatever we have; the timer of an
        // earlier scan is stopped first
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        final Timer scanTimer = timer;
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                // The cleanup runs on the UI thread, which also uses the dialog and the timer. It
                // is skipped once results, a verification or a later scan stopped this timer.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer == scanTimer) {
                            // cleanup dialog
                            modal = (DialogFragment) getFragmentManager().findFragmentByTag("modal_dialog");
                            if (modal != null) {
                                modal.dismissAllowingStateLoss();
                                modal = null;
                            }
                            // cleanup timer
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }
        }, 5000);
    }

    /** callback from getting scan results (include list) **/
    @Override
    public void gotScanResults(List<ScanResult> results) {
        // only handle results if we are not connecting to a device
        if (FragPrinterScan.connectedDevice != null) {
            return;
        }

        // take out the modal if it has been created
        if (modal != null && modal instanceof FragRefreshDialog) { // check whether we're a refresh dialog because we could also be a verifying dialog and we don't need to shows errors if we're verifying
            // Only a refresh dialog is removed; a verifying dialog stays up.
            modal.dismissAllowingStateLoss();
            modal = null;
        }

        // cleanup timer
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        TextView noPrinters = findViewById(R.id.no_printers);
        TextView printer = findViewById(R.id.printer_found);
        TextView printerIds = findViewById(R.id.printer_ids);

        // A null or empty list shows the no_printers text instead.
        if (results!=null && !results.isEmpty() ) {
            // use the list to populate the right data
            if (results.size() == 1) {
                printer.setText(R.string.nearby_printer);
                printerIds.setText(results.get(0).SSID);
            } else {
                printer.setText(R.string.nearby_printers);

                // Each SSID is followed by "\n" and the last one is cut off, so "A" and "B" give
                // "A\nB\n", then "A\nB". Size is at least 2 here, so the string is never empty.
                String printerList = "";
                for (ScanResult result : results) {
                    printerList = printerList.concat(result.SSID+"\n");
                }
                printerIds.setText(printerList.substring(0, printerList.length()-1));
            }
            // show the correct elements
            noPrinters.setVisibility(View.GONE);
            printer.setVisibility(View.VISIBLE);
            printerIds.setVisibility(View.VISIBLE);
        } else {
            noPrinters.setVisibility(View.VISIBLE);
            printer.setVisibility(View.GONE);
            printerIds.setVisibility(View.GONE);
        }
    }

    /** END interface implementations **/
}
