/*
 * Shows the how-to screen: a custom action-bar view, a bottom navigation row whose How-to entry is
 * tinted with color_2 and Home with color_8, and a video icon drawn from an icon font. Click
 * listeners on the Home and About navigation items start those activities, and the videos link
 * only logs an analytics event. Opening the screen logs VIEW_HOW_TO. redirectToApp takes a View,
 * the shape of a layout onClick handler. It logs an event, then opens a store details page, or
 * shows a toast when no app can handle that link.
 */
package com.dranotia.mobile.mobileassistant;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;

public class HowToActivity extends AppCompatActivity {

    private final static String DEBUG_TAG = "HOW_TO_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must supply an action bar, since the result is used below without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // Inflate the custom title bar
        View customView = inflater.inflate(R.layout.home_title_bar, null);

        // Apply the custom view
        actionBar.setCustomView(customView);
        // Enabling the custom view while hiding both the Up arrow and the default title leaves the
        // inflated home_title_bar as the bar's only content.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.home_title_bar);

        // The content view has to be set before the findViewById lookups below, which would
        // otherwise return null.
        setContentView(R.layout.activity_how_to);

        // Setup navigation
        LinearLayout homeNavigation = findViewById(R.id.navigation_home);
        LinearLayout aboutNavigation = findViewById(R.id.navigation_about);

        // Setup video link analytics event
        TextView videosLink = findViewById(R.id.videos_link);

        // Setup nav text and icons
        TextView homeText = findViewById(R.id.home_text);
        TextView howToText = findViewById(R.id.how_to_text);
        ImageView homeIcon = findViewById(R.id.home_icon);
        ImageView howToIcon = findViewById(R.id.howto_icon);

        homeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_8));
        howToText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_2));
        homeIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_8));
        howToIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_2));

        // The video icon is a TextView whose glyph comes from this asset font; createFromAsset
        // throws if the font file is absent.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "dranotia_iss_icon_font.ttf");
        TextView videoIcon = findViewById(R.id.video_icon);
        videoIcon.setTypeface(typeface);

        homeNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), HomeActivity.class);
                // NO_HISTORY keeps the started screen off the back stack once the user leaves it,
                // and NO_ANIMATION makes the switch instant; this activity is not finished, so it
                // stays below.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        aboutNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        videosLink.setOnClickListener(new View.OnClickListener() {
            // Only logs the tap; the listener itself navigates nowhere.
            public void onClick(View view) {
                ((AnalyticsManager) getApplication()).logEvent(AnalyticsManager.LAUNCH_HOWTO_VIDEOS_FROM_PAGE);
            }
        });

        ((AnalyticsManager) getApplication()).logEvent(AnalyticsManager.VIEW_HOW_TO);
    }

    public void redirectToApp(View view) {
        ((AnalyticsManager) getApplication()).logEvent(AnalyticsManager.LAUNCH_LMP_HOWTO);

        // A device without an app for the market scheme throws ActivityNotFoundException, which is
        // logged and turned into a long toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.dranotia.print"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.d(DEBUG_TAG, "Exception launching play store.", ex);
            Toast.makeText(getApplicationContext(), R.string.play_store_error, Toast.LENGTH_LONG).show();
        }
    }
}
