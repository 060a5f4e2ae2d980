/*
 * Explains why location access is needed and lets the user act on it. When the stored
 * DO_NOT_ASK_AGAIN_KEY flag is true, the positive button reads as a link to settings instead of
 * giving access. Either label calls the listener's onGiveAccess, so the listener decides what
 * actually happens. onStart then recolors both buttons.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;

public class LocationPermissionDialog extends DialogFragment {
    /**
     * Must be set through setPermissionLocationDialogListener before the positive button is
     * tapped, or the call throws NullPointerException.
     */
    private LocationPermissionDialogListener _listener;

    public static final String DO_NOT_ASK_AGAIN_KEY = "DO_NOT_ASK_AGAIN_KEY";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int positiveButtonTextResId = R.string.permission_give_access;

        SecuredPreferences prefs = new SecuredPreferences(getActivity().getApplicationContext());
        // Defaults to false, so the dialog offers to give access until true has been stored under
        // this key.
        boolean doNotAskAgain = prefs.getValue(DO_NOT_ASK_AGAIN_KEY, false);
        if (doNotAskAgain) {
            positiveButtonTextResId = R.string.permission_go_settings;
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_request_message)
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through the fragment rather than the DialogInterface, so the
                        // fragment is removed as well.
                        dismiss();
                    }
                })
                .setPositiveButton(positiveButtonTextResId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before dismissal and is not told which label was
                        // shown.
                        _listener.onGiveAccess();
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and getButton only returns the buttons after that, so
        // the recoloring must come after this call.
        super.onStart();
        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_2));
        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_2));
    }

    /**
     * Replaces any earlier listener, and passing null leaves the positive button failing.
     */
    public void setPermissionLocationDialogListener(LocationPermissionDialogListener listener){
        _listener = listener;
    }

    public interface LocationPermissionDialogListener {
        void onGiveAccess();
    }
}
