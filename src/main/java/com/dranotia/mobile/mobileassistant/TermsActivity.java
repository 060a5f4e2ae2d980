/*
 * Shows the terms screen with two checkboxes: the software agreement, which alone enables the
 * continue button, and the data agreement, whose state is read only when continuing. Both text
 * views get LinkMovementMethod so links inside them respond to taps. continueToHome stores the
 * data checkbox state as the analytics permission on the application, then starts HomeActivity.
 */
package com.dranotia.mobile.mobileassistant;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;

public class TermsActivity extends AppCompatActivity {

    /**
     * Kept as a field because continueToHome reads it later, while the software checkbox stays
     * local since only its listener uses it.
     */
    private CheckBox data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        CheckBox software = findViewById(R.id.eula_software);
        data = findViewById(R.id.eula_data);
        final Button continueButton = findViewById(R.id.agree_button);

        TextView dataText = findViewById(R.id.data_text);
        TextView softwareText = findViewById(R.id.software_text);
        dataText.setMovementMethod(LinkMovementMethod.getInstance());
        softwareText.setMovementMethod(LinkMovementMethod.getInstance());

        software.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Tracks the checkbox both ways, so unchecking the software agreement disables the
                // button again.
                continueButton.setEnabled(b);
            }
        });
    }

    public void continueToHome(View view) {
        // apply the user's analytics choice
        ((AnalyticsManager) getApplication()).setAllowAnalytics(data.isChecked());
        Intent goHome = new Intent(this.getApplication(), HomeActivity.class);
        startActivity(goHome);
    }
}
