/*
 * Shows and edits the SMTP setting held in SettingsHelper.smtp: a stored value is placed in the
 * field with the cursor at its end, and every text change writes the whole field back at once, so
 * no save step is needed.
 */
package com.dranotia.mobile.mobileassistant;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;

public class EmailActivity extends ReceiverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        EditText smtpEditText = findViewById(R.id.smtp_input);

        if (SettingsHelper.smtp != null) {
            smtpEditText.setText(SettingsHelper.smtp);
            smtpEditText.setSelection(smtpEditText.length());
        }

        smtpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Unused TextWatcher method */ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit, deletions included, so clearing the field stores an empty
                // string rather than null.
                SettingsHelper.smtp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) { /* Unused TextWatcher method */ }
        });
    }
}
