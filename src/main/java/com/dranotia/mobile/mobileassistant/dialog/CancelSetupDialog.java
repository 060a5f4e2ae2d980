/*
 * Offers a choice between going on with the network step and cancelling setup. The negative button
 * opens SelectNetworkActivity to continue, and the positive button hands off to
 * CancelSetupConfirmedDialog, which clears the device and goes home.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.SelectNetworkActivity;

public class CancelSetupDialog extends DialogFragment {
    public CancelSetupDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel_setup)
                .setMessage(R.string.cancel_v1)
                .setNegativeButton(R.string.do_connect,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The negative slot holds the continue action, so the button roles
                                // are the reverse of what the labels might suggest; swapping them
                                // changes which side the user taps.
                                Intent intent = new Intent(getActivity().getApplicationContext(), SelectNetworkActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.cancel_setup,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The cancel action does not leave at once; it chains to a
                                // confirmation dialog that does the clearing and navigation.
                                new CancelSetupConfirmedDialog().show(getFragmentManager(), "dialog");
                                dialog.dismiss();
                            }
                        })
                .create();
    }
}
