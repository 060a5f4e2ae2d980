package com.dranotia.mobile.mobileassistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Wi-Fi scan results need fine location, and from Android 9 on also the system location service.
 */
public class LocationUtil {

    public boolean isLocationGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True on API 28 and later while the system location service is off.
     */
    public boolean isSystemLocationRequired(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager == null || !locationManager.isLocationEnabled();
    }

    public boolean isAllPermissionGranted(Context context) {
        return isLocationGranted(context) && !isSystemLocationRequired(context);
    }

    public void requestLocationPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }
}
