/*
 * Builds one radio button per entry in SettingsHelper.informationSentOptions. When a button is
 * checked, its setting value is stored in the static SettingsHelper.usage, the continue button is
 * enabled and the view scrolls to it. continueToSetup takes a View, as a layout click handler
 * does, and opens SettingsListActivity. The description text gets link movement so its links react
 * to taps.
 */
package com.dranotia.mobile.mobileassistant;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.model.InfoSentModel;

public class InformationActivity extends ReceiverActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);

        final LayoutInflater inflater = LayoutInflater.from(getApplication());
        final RadioGroup radioGroup = findViewById(R.id.information_sent_options);
        final Button continueButton = findViewById(R.id.continue_button);
        final ScrollView scroll = findViewById(R.id.scroll_view);

        for (final InfoSentModel m : SettingsHelper.informationSentOptions) {
            View view = inflater.inflate(R.layout.radio_button, null);
            RadioButton radioButton = view.findViewById(R.id.radio_button);

            radioButton.setText(m.getDisplayString());

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the checked transition acts; the uncheck of the previously chosen
                    // button is ignored, so usage holds the latest choice.
                    if (isChecked) {
                        SettingsHelper.usage = m.getSettingVal();
                        continueButton.setEnabled(true);
                        scroll.scrollTo(0, continueButton.getTop());
                    }
                }
            });

            // Ids follow insertion order and are read before the add: the first option gets 0 and
            // the third gets 2, so each button in the group has a distinct id for the group's
            // single-selection tracking.
            radioButton.setId(radioGroup.getChildCount());

            // A view can have only one parent, so the button is detached from its inflated wrapper
            // before the group adopts it; addView would throw otherwise.
            if(radioButton.getParent() != null) {
                ((ViewGroup)radioButton.getParent()).removeView(radioButton);
            }

            radioGroup.addView(radioButton);
        }

        // Linkify text links
        TextView desc = findViewById(R.id.info_description);
        desc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void continueToSetup(View v) {
        startActivity(new Intent(getApplication(), SettingsListActivity.class));
    }
}
