/*
 * Edits the fax station name and the fax number kept in SettingsHelper, restoring each only when
 * it is non-empty and writing each field back on every change. The number field has an input
 * filter that accepts only digits, plus signs and spaces, and refuses a leading space.
 */
package com.dranotia.mobile.mobileassistant;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaxActivity extends ReceiverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fax);

        EditText faxStationEditText = findViewById(R.id.fax_station_input);
        EditText faxNumberEditText = findViewById(R.id.fax_number_input);

        if (SettingsHelper.faxNumber != null && !SettingsHelper.faxNumber.equals("")) {
            faxNumberEditText.setText(SettingsHelper.faxNumber);
        }
        if (SettingsHelper.faxStation != null && !SettingsHelper.faxStation.equals("")) {
            faxStationEditText.setText(SettingsHelper.faxStation);
        }
        // Places the cursor at the end of any restored number.
        faxNumberEditText.setSelection(faxNumberEditText.length());
        faxNumberEditText.setFilters(new InputFilter[]{new InputFilter() {
            // Returning "" discards the whole inserted text, and null accepts it unchanged. The
            // pattern must match all of source, so pasting "+1 555" is accepted but "12a" is
            // dropped entirely, not reduced to "12". Text starting with whitespace is refused only
            // when inserted at position 0, so " 5" at the start is dropped while a space after a
            // digit is kept.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String regex = "^[0-9\\+\\ ]*$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(source);
                if (!matcher.matches()) {
                    return "";
                }
                else if (dstart == 0 && source.length() != 0 && Character.isWhitespace(source.charAt(0))) {
                    return "";
                }
                return null;
            }

        }});

        faxNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Unused TextWatcher method */ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes the full text on every change, so a cleared field stores an empty string.
                SettingsHelper.faxNumber = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) { /* Unused TextWatcher method */ }
        });

        faxStationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Unused TextWatcher method */ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SettingsHelper.faxStation = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) { /* Unused TextWatcher method */ }
        });


    }
}
