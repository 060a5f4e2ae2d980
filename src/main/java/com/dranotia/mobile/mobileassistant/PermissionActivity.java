/*
 * Guides the user through granting fine-location permission and, on Android 9 and up, enabling the
 * system location service. Each step is a button that becomes checked, half-transparent and
 * disabled once satisfied. onResume re-reads both states through LocationUtil every time the
 * screen returns, and when all are granted it opens PrinterActivity after 500 ms and finishes. The
 * permission button shows LocationPermissionDialog, whose give-access callback either requests the
 * permission or, if DO_NOT_ASK_AGAIN_KEY is stored true in SecuredPreferences, opens this app's
 * settings page. A denial with the rationale flag false is what sets that key.
 */
package com.dranotia.mobile.mobileassistant;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;

import com.dranotia.mobile.mobileassistant.dialog.LocationPermissionDialog;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;
import com.dranotia.mobile.mobileassistant.util.LocationUtil;

public class PermissionActivity extends AppCompatActivity {

    private static final String TAG = "PermissionActivity";

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to this
     * activity's location request.
     */
    private static final int RC_LOCATION_PERMISSION = 0;

    /**
     * Preference key; true once a permanent denial has been recorded, after which the dialog's
     * give-access action opens app settings instead of asking again.
     */
    public static final String DO_NOT_ASK_AGAIN_KEY = "DO_NOT_ASK_AGAIN_KEY";

    private Button btnAllowLocation;
    private Button btnLocationService;

    private LocationUtil locationUtil;

    private SecuredPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setupActionBar();

        locationUtil = new LocationUtil();

        // Setup buttons
        btnAllowLocation = findViewById(R.id.btn_allow_location);
        btnLocationService = findViewById(R.id.btn_enable_location);

        // The dialog listener reads this, so it must exist before the dialog can be shown.
        preferences = new SecuredPreferences(getApplicationContext());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (android.R.id.home == item.getItemId()) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so returning from the system settings pages updates the buttons
        // and can move on to the printer screen.
        setupButtons();
    }

    /**
     * Handles the result of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code, and an empty grantResults array, fall through without action.
        if (requestCode == RC_LOCATION_PERMISSION) {
            // Fine Location permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "location permission: granted");
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)  {

                // false; if the "Don't ask again" checkbox got selected along with
                //        permission denied
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.d(TAG, "location permission: previously denied");
                }
                else {
                    Log.d(TAG, "location permission: Don't ask again, denied");

                    // The first permanent denial only records the flag; a later one opens app
                    // settings, as checkDoNotAskAgain decides.
                    checkDoNotAskAgain();
                }

            }
        }
    }

    /**
     * Sets up the specified action bar.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Sets states for all the buttons
     */
    protected void setupButtons() {
        boolean hasPermission = locationUtil.isLocationGranted(this);
        boolean isLocationServiceRequired = locationUtil.isSystemLocationRequired(this);

        // Setup buttons
        setCheckedButton(btnAllowLocation, hasPermission);
        // The service button is shown as done when the system location service is not required.
        setCheckedButton(btnLocationService, !isLocationServiceRequired);

        // Location service button is only shown on Android 9+
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Below Android 9 the button is hidden, though its checked state was still set above.
            btnLocationService.setVisibility(View.GONE);
        }
        else {
            btnLocationService.setVisibility(View.VISIBLE);
        }

        // If all permissions are granted, continue to the printer screen
        if(locationUtil.isAllPermissionGranted(this)) {
            startPrinterActivity();
        }
    }

    /**
     * Sets a button as enabled or disabled and shows a check mark where appropriate
     */
    protected void setCheckedButton(Button btn, boolean toggle) {
        // A true toggle marks the step done: check icon, half opacity, and disabled so it cannot
        // be tapped again.
        if (toggle) {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_circle_white, 0, 0, 0);
            btn.setAlpha(.5f);
            btn.setEnabled(false);
        }
        else {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_button_unchecked, 0, 0, 0);
            btn.setAlpha(1f);
            btn.setEnabled(true);
        }
    }

    private final LocationPermissionDialog.LocationPermissionDialogListener _locationPermissionListener = new LocationPermissionDialog.LocationPermissionDialogListener() {

        @Override
        public void onGiveAccess() {
            // Defaults to false when the key was never written.
            if(preferences.getValue(DO_NOT_ASK_AGAIN_KEY, false)) {
                // If "Don't ask again" was checked previously
                // then take user to application settings
                startAppDetailsSettings();
            }
            else {
                askLocationPermission();
            }
        }
    };

    /**
     * Handles the Location permission button click action
     */
    public void showLocationPermission(View v) {
        // A fresh dialog per tap, with the listener attached before show so the callback is in
        // place.
        LocationPermissionDialog permissionDialog = new LocationPermissionDialog();
        permissionDialog.setPermissionLocationDialogListener(_locationPermissionListener);
        permissionDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Asks for Fine Location permission
     */
    public void askLocationPermission() {
        locationUtil.requestLocationPermission(this, RC_LOCATION_PERMISSION);
    }

    /**
     * Handles the Location Service button click action
     */
    public void launchLocationSettings(View v) {
        try {
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(i);
        }
        catch(Exception e)
        {
            Log.d(TAG,"Failed to start Settings.ACTION_LOCATION_SOURCE_SETTINGS");
        }
    }

    /**
     * Starts the PrinterActivity
     *
     */
    protected void startPrinterActivity() {
        // The Handler is bound to the main thread's looper here; after 500 ms the runnable starts
        // PrinterActivity and finishes this activity even if the start failed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplication(), PrinterActivity.class);
                try {
                    startActivity(intent);
                }
                catch(Exception e)
                {
                    Log.d(TAG, "Failed to start PrinterActivity");
                }
                finish();
            }
        }, 500);
    }

    /**
     * Starts Settings.ACTION_APPLICATION_DETAILS_SETTINGS
     */
    protected void startAppDetailsSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI of this app tells the details settings screen which app to show.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

       try {
            startActivity(intent);
        }
        catch(Exception e)
        {

            Log.d(TAG,"Failed to start Settings.ACTION_APPLICATION_DETAILS_SETTINGS");
        }
    }

    /**
     * Uses its own SecuredPreferences on the application context. Trace: the first permanent
     * denial finds false and writes true; the next one, or a later give-access tap, finds true and
     * opens the app details settings.
     */
    protected void checkDoNotAskAgain() {
        SecuredPreferences localPreferences = new SecuredPreferences(getApplicationContext());

        if(localPreferences.getValue(DO_NOT_ASK_AGAIN_KEY, false)) {
            startAppDetailsSettings();
        }
        else {
            localPreferences.writeValue(DO_NOT_ASK_AGAIN_KEY, true);
        }
    }
}
