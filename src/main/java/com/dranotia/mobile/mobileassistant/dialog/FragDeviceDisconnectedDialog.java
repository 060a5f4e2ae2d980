/*
 * Non-cancelable error shown when the connected device drops. It names
 * FragPrinterScan.connectedDevice in the message, and then either clears that device and returns
 * to HomeActivity, or opens the system Wi-Fi settings.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.dranotia.mobile.mobileassistant.HomeActivity;
import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;

public class FragDeviceDisconnectedDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The device is formatted into the message here, before any button clears it; the dialog
        // cannot be cancelled, so the user must pick one of the two buttons.
        builder.setTitle(R.string.connection_error)
                .setMessage(getString(R.string.device_disconnected_message, FragPrinterScan.connectedDevice))
                .setNegativeButton(R.string.cancel_setup,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the shared device before going home, as the
                                // confirmed-cancel path also does.
                                FragPrinterScan.connectedDevice = null;

                                Intent intent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.wifi_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Does not dismiss the dialog, so it is still showing when the
                                // user comes back from the Wi-Fi settings.
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                .setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
