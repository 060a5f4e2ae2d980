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
     * Both ids must be set through newInstance or setArgs before the dialog is created. They are
     * used as resource ids, not as text.
     */
    private int titleStringRes;
    private int messageStringRes;

    public static GenericInfoDialog newInstance(int titleStringRes, int messageStringRes) {
        GenericInfoDialog f = new GenericInfoDialog();
        f.setArgs(titleStringRes, messageStringRes);
        return f;
    }

    public void setArgs(int titleStringRes, int messageStringRes) {
        this.titleStringRes = titleStringRes;
        this.messageStringRes = messageStringRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleStringRes)
                .setMessage(messageStringRes)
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
