/*
 * Shows SettingsHelper.languages as a tappable list and gives the chosen entry to a
 * SettingsListener. The list position shown and the position read back on tap are the same index
 * into that static list.
 */
package com.dranotia.mobile.mobileassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.listener.SettingsListener;

public class LanguageSelectionDialog extends DialogFragment {
    /**
     * Set only by newInstance or setArgs and kept in a plain field, not in the arguments bundle.
     */
    SettingsListener listener;

    public static LanguageSelectionDialog newInstance(SettingsListener listener) {
        LanguageSelectionDialog f = new LanguageSelectionDialog();
        f.setArgs(listener);
        return f;
    }

    public void setArgs(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Format intl items for display
        String[] languageStrings = new String[SettingsHelper.languages.size()];
        // Item i of the dialog is item i of the list, so the id from a tap indexes the same entry
        // that was displayed.
        for (int i = 0; i < languageStrings.length; i++) {
            languageStrings[i] = SettingsHelper.languages.get(i).toString();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.language)
                .setItems(languageStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the static list again at tap time, which relies on it being
                        // unchanged since the dialog was built.
                        listener.onLanguageSelected(SettingsHelper.languages.get(id));
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
