/*
 * Warns about an OS SSL error and logs the user's answer to analytics. OK logs
 * DISABLE_SSL_ACCEPTED and opens PrinterActivity when LocationUtil reports every permission
 * granted, otherwise PermissionActivity. Cancel logs DISABLE_SSL_REJECTED and only closes the
 * dialog. Both buttons cast the Application to AnalyticsManager, so the app must run with that
 * class as its Application.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.PermissionActivity;
import com.dranotia.mobile.mobileassistant.PrinterActivity;
import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.util.LocationUtil;

public class FragAndroid7Dialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.warning)
				.setMessage(R.string.os_ssl_error)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@SuppressWarnings("unchecked")
					public void onClick(DialogInterface dialog, int id) {
                        ((AnalyticsManager)getActivity().getApplication()).logEvent(AnalyticsManager.DISABLE_SSL_ACCEPTED);

                        // The raw Class holds whichever activity the permission check picks.
                        Class activity;
                        // Checked at tap time, not when the dialog is built, so permissions
                        // granted meanwhile take effect.
                        if(new LocationUtil().isAllPermissionGranted(getActivity())){
                            activity = PrinterActivity.class;
                        } else {
                            activity = PermissionActivity.class;
                        }
										
					 	/* Start the Printer activity, or the Permission activity if permissions are missing */
						Intent intent = new Intent(getActivity().getApplicationContext(), activity);
						startActivity(intent);
						
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					// Rejecting only logs and closes the dialog; the user stays on the current
					// screen.
					@Override
					public void onClick(DialogInterface dialog, int id) {
                        ((AnalyticsManager)getActivity().getApplication()).logEvent(AnalyticsManager.DISABLE_SSL_REJECTED);

						dialog.dismiss();	
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
