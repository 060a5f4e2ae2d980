/*
 * Shows SettingsHelper.countries as a tappable list and gives the chosen entry to a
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

public class CountrySelectionDialog extends DialogFragment {
    /**
     * Set only by newInstance or setArgs and kept in a plain field, not in the arguments bundle.
     */
    SettingsListener listener;

    public static CountrySelectionDialog newInstance(SettingsListener listener) {
        CountrySelectionDialog f = new CountrySelectionDialog();
        f.setArgs(listener);
        return f;
    }

    public void setArgs(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Format intl items for display
        String[] countryStrings = new String[SettingsHelper.countries.size()];
        // Item i of the dialog is item i of the list, so with three countries the taps return ids
        // 0 to 2 and each maps back to the entry shown.
        for (int i = 0; i < countryStrings.length; i++) {
            countryStrings[i] = SettingsHelper.countries.get(i).toString();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.country)
                .setItems(countryStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the static list again at tap time, which relies on it being
                        // unchanged since the dialog was built.
                        listener.onCountrySelected(SettingsHelper.countries.get(id));
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
