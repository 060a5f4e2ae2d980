/*
 * Last step of cancelling setup: a single OK button clears the shared
 * FragPrinterScan.connectedDevice and returns to HomeActivity. CancelSetupDialog and
 * CancelFullSetupDialog both open it.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.HomeActivity;
import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;

public class CancelSetupConfirmedDialog extends DialogFragment {
    public CancelSetupConfirmedDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.setup_deny_message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the static device reference before leaving, so screens
                                // opened afterward find no connected device.
                                FragPrinterScan.connectedDevice = null;

                                // The intent is built from the application context and started
                                // through the fragment, which needs the fragment still attached to
                                // an activity when OK is tapped.
                                Intent intent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
