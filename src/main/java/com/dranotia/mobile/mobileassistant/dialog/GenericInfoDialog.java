package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.R;

/**
 * A dialog with only an OK button, showing a title and a message given as string resource ids.
 */
public class GenericInfoDialog extends DialogFragment {

    // Empty constructor required for DialogFragment
    public GenericInfoDialog() {}

    /**
     * Both ids must be set through newInstance or setArgs before the dialog is shown. They are
     * used as resource ids, not as text, and are kept in the arguments, so a dialog that the
     * fragment manager re-creates after a rotation still has them.
     */
    public static GenericInfoDialog newInstance(int titleStringRes, int messageStringRes) {
        GenericInfoDialog f = new GenericInfoDialog();
        f.setArgs(titleStringRes, messageStringRes);
        return f;
    }

    public void setArgs(int titleStringRes, int messageStringRes) {
        Bundle args = new Bundle();
        args.putInt("titleStringRes", titleStringRes);
        args.putInt("messageStringRes", messageStringRes);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("titleStringRes"))
                .setMessage(getArguments().getInt("messageStringRes"))
                     .setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
        .create();
    }
}
