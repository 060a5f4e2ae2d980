/*
 * Shows the about screen: a custom title bar, a bottom navigation bar with the about tab colored
 * apart from home, a switch tied to the analytics opt-in, and text views whose links can be
 * tapped. The application object is cast to AnalyticsManager both to read and store the opt-in and
 * to log the screen view. Navigation taps start HomeActivity or HowToActivity, and openLicenses
 * opens LicenseActivity for the view passed to it.
 */
package com.dranotia.mobile.mobileassistant;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;

/**
 * This class handles displaying the about page UI.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add action bar to the screen
        ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(getApplication()).inflate(R.layout.home_title_bar, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.home_title_bar);

        // Set content view and find ids of elements in ui
        setContentView(R.layout.activity_about);
        LinearLayout homeNav = findViewById(R.id.navigation_home);
        LinearLayout howtoNav = findViewById(R.id.navigation_howto);
        Switch appFeedback = findViewById(R.id.app_feedback);
        TextView versionText = findViewById(R.id.version_text);
        versionText.setText("2.3.0");
        // The switch gets its starting state here, before its listener is attached further down,
        // so this setChecked call does not write the value back through setAllowAnalytics.
        appFeedback.setChecked(((AnalyticsManager) getApplication()).getAllowAnalytics());
        ((AnalyticsManager) getApplication()).logEvent(AnalyticsManager.VIEW_ABOUT);

        TextView homeText = findViewById(R.id.home_text);
        TextView aboutText = findViewById(R.id.about_text);
        ImageView homeIcon = findViewById(R.id.home_icon);
        ImageView aboutIcon = findViewById(R.id.about_icon);

        // The about text and icon get color_2 and the home ones color_8, so this screen's tab is
        // drawn differently from the other tab.
        homeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_8));
        aboutText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2));
        homeIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_8));
        aboutIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_2));

        homeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplication(), HomeActivity.class);
                // NO_HISTORY keeps the started screen out of the back stack once the user leaves
                // it, and NO_ANIMATION makes the switch between tabs instant. This activity is not
                // finished, so it stays on the stack beneath.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                AboutActivity.this.startActivity(homeIntent);
            }
        });

        howtoNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent howtoIntent = new Intent(getApplication(), HowToActivity.class);
                howtoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                AboutActivity.this.startActivity(howtoIntent);
            }
        });

        // Each toggle is passed straight to the application, so the choice takes effect without
        // any save step on this screen.
        appFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ((AnalyticsManager)AboutActivity.this.getApplication()).setAllowAnalytics(isChecked);
            }
        });

        ((TextView) findViewById(R.id.privacy_policy)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.software_license)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.feedback_text)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Start the activity to display the open source licenses in the application.
     *
     * @param view The view clicked to call this method.
     */
    public void openLicenses(View view) {
        // Unlike the navigation intents, no flags are added here, so Back returns from the license
        // list to this screen.
        Intent licenseIntent = new Intent(getApplication(), LicenseActivity.class);
        this.startActivity(licenseIntent);
    }
}
