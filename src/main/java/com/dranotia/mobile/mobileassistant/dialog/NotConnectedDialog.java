/*
 * Tells the user Wi-Fi is not set up yet. Declining opens InformationActivity, and agreeing opens
 * SelectNetworkActivity to pick a network. The host activity is left on the back stack either way.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.InformationActivity;
import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.SelectNetworkActivity;

public class NotConnectedDialog extends DialogFragment {
    public NotConnectedDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_network_selection)
                .setMessage(R.string.wifi_not_setup_v2)
                .setNegativeButton(R.string.do_not_connect,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The decline path skips network selection and goes straight to the
                        // information screen.
                        Intent intent = new Intent(getActivity().getApplicationContext(), InformationActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.do_connect,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The connect path opens network selection; the intent uses the
                        // application context and starts through the fragment.
                        Intent intent = new Intent(getActivity().getApplicationContext(), SelectNetworkActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
