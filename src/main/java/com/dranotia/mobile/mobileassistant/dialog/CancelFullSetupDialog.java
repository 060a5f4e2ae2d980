/*
 * Asks whether the user will finish setup in the app. Declining chains to
 * CancelSetupConfirmedDialog, and confirming only closes this dialog so the user stays on the
 * current screen.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.R;

public class CancelFullSetupDialog extends DialogFragment {
    public CancelFullSetupDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setup_using_app)
                .setMessage(R.string.setup_incomplete)
                .setNegativeButton(R.string.setup_deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The confirmation is shown through the same fragment manager
                                // before this dialog is dismissed, because getFragmentManager is
                                // read from this fragment while it is still attached.
                                new CancelSetupConfirmedDialog().show(getFragmentManager(), "dialog");
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.setup_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Closing is the whole action here, so setup continues where it
                                // was.
                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
