/*
 * Entry screen that first resets shared static state, then requires an accepted EULA, which it
 * detects by the presence of EULA_KEY in SecuredPreferences. Without the key it opens
 * TermsActivity and finishes before building any UI. With it, the activity installs a custom
 * action bar, wires the how-to and about links and logs a home view event. startSetup starts the
 * setup flow, branching on the platform version.
 */
package com.dranotia.mobile.mobileassistant;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.dialog.FragAndroid7Dialog;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;
import com.dranotia.mobile.mobileassistant.util.LocationUtil;

/*
 *
 * HomeActivity shows the home screen, redirecting to the terms screen until the EULA is accepted
 *
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Preference key whose presence, not its value, marks the EULA as accepted.
     */
    public static String EULA_KEY = "eula";

    @VisibleForTesting
    public static boolean isTesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before the EULA check, so these resets happen even when the user is sent to the
        // terms screen.
        SettingsHelper.initializeMaps();
        CompletedActivity.popUpShown = false;
        FragPrinterScan.leftApp = false;

        SecuredPreferences securedPreferences = new SecuredPreferences(getApplicationContext());
        if(!securedPreferences.contains(EULA_KEY)) {
            Intent intent = new Intent(getApplication(), TermsActivity.class);
            startActivity(intent);
            // finish and return stop this activity before the action bar and layout are set up;
            // without the return, onCreate would go on to build the home screen.
            finish();
            return;
        }

        ActionBar bar = getSupportActionBar();

        bar.setCustomView(LayoutInflater.from(getApplication()).inflate(R.layout.home_title_bar, null));
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowTitleEnabled(false);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.home_title_bar);

        setContentView(R.layout.activity_home);

        LinearLayout howTo = findViewById(R.id.navigation_howto);
        LinearLayout about = findViewById(R.id.navigation_about);

        howTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), HowToActivity.class);
                // NO_HISTORY keeps these screens out of the back stack once the user leaves them,
                // and NO_ANIMATION skips the transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        });

        // The cast requires the application object to be an AnalyticsManager, or it throws
        // ClassCastException.
        AnalyticsManager analyticsManager = (AnalyticsManager)getApplication();
        analyticsManager.logEvent(AnalyticsManager.VIEW_HOME);
    }

    public void startSetup(View view) {

        FragPrinterScan.leftApp = false;

        // VERSION_CODES.N is API level 24 only; level 25 and every other level take the else
        // branch.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

            SSLHelper.isAndroid7 = true;
            DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag("dialog");

            // An existing fragment tagged "dialog" whose dialog is visible stops a second one from
            // being stacked on it.
            if(prev != null && prev.getDialog().isShowing()) {
                return;
            }

            DialogFragment newFrag = new FragAndroid7Dialog();
            newFrag.show(getFragmentManager(), "dialog");

        } else {
            SSLHelper.isAndroid7 = false;
            // Goes straight to printer setup when LocationUtil reports every permission granted,
            // and to the permission screen otherwise.
            Class<?> nextActivity = new LocationUtil().isAllPermissionGranted(this) ? PrinterActivity.class : PermissionActivity.class;
            Intent intent = new Intent(getApplication(), nextActivity);
            startActivity(intent);
        }
    }
}
