/*
 * Shows a summary of the printer settings gathered during full setup, held in static fields of
 * SettingsHelper, and turns them into an XML settings bundle. onResume reattaches a restored
 * language or country dialog to this listener. It also fills in a default country and time zone
 * from the device when none is chosen, hides sections for features not being set up, and shows the
 * current values. Click handlers open selection dialogs, all under the tag "dialog", or start
 * detail activities. The dialog callbacks write the user's choices back to SettingsHelper.
 * completeSetup either sends the manual time through SendTimeAsyncTask or calls
 * timeSentSuccessfully directly, and getXmlContents builds the bundle from the same static state.
 */
package com.dranotia.mobile.mobileassistant;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dranotia.mobile.mobileassistant.dialog.CancelFullSetupDialog;
import com.dranotia.mobile.mobileassistant.dialog.CountrySelectionDialog;
import com.dranotia.mobile.mobileassistant.dialog.LanguageSelectionDialog;
import com.dranotia.mobile.mobileassistant.fragment.FragNetworkScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.listener.SettingsListener;
import com.dranotia.mobile.mobileassistant.model.Country;
import com.dranotia.mobile.mobileassistant.model.HomeScreenPreference;
import com.dranotia.mobile.mobileassistant.model.Language;
import com.dranotia.mobile.mobileassistant.task.SendTimeAsyncTask;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the SettingsListener for the language and country dialogs and overrides getXmlContents
 * from its BundleActivity parent.
 */
public class SettingsListActivity extends BundleActivity implements SettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = this.getSupportActionBar();
        // Inflated with a null root because the view is handed to the action bar as a custom view,
        // not attached to a parent layout.
        View view = LayoutInflater.from(this.getApplication()).inflate(
                R.layout.customizable_title_bar, null);
        TextView titleTv = view.findViewById(R.id.title_name);
        titleTv.setText(R.string.printer_confirmation_title);
        bar.setCustomView(view);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customizable_title_bar);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A dialog found under the shared "dialog" tag gets this activity set again through
        // setArgs if it is a language or country dialog. A CancelFullSetupDialog under the same
        // tag matches neither type and is left as it is.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("dialog");
        if (dialogFragment != null) {
            if (dialogFragment instanceof LanguageSelectionDialog) {
                ((LanguageSelectionDialog) dialogFragment).setArgs(this);
            } else if (dialogFragment instanceof CountrySelectionDialog) {
                ((CountrySelectionDialog) dialogFragment).setArgs(this);
            }
        }

        RelativeLayout homeScreenLayout = findViewById(R.id.home_screen_layout);
        RelativeLayout faxLayout = findViewById(R.id.fax_layout);
        RelativeLayout emailLayout = findViewById(R.id.email_layout);

        TextView selectedLanguage = findViewById(R.id.selected_language);
        TextView selectedCountry = findViewById(R.id.selected_country);
        TextView selectedDate = findViewById(R.id.selected_date);
        TextView selectedTime = findViewById(R.id.selected_time);
        TextView faxNumber = findViewById(R.id.fax_number);
        TextView faxName = findViewById(R.id.fax_name);
        TextView smtpServer = findViewById(R.id.smtp_server);

        // The icon font is loaded on every resume, and each arrow TextView draws its glyph from
        // it.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "dranotia_iss_icon_font.ttf");
        TextView languageArrow = findViewById(R.id.language_arrow);
        languageArrow.setTypeface(iconFont);
        TextView countryArrow = findViewById(R.id.country_arrow);
        countryArrow.setTypeface(iconFont);
        TextView dateTimeArrow = findViewById(R.id.date_time_arrow);
        dateTimeArrow.setTypeface(iconFont);
        TextView homeScreenArrow = findViewById(R.id.home_screen_arrow);
        homeScreenArrow.setTypeface(iconFont);
        TextView emailArrow = findViewById(R.id.email_arrow);
        emailArrow.setTypeface(iconFont);
        TextView faxArrow = findViewById(R.id.fax_arrow);
        faxArrow.setTypeface(iconFont);
        TextView securityArrow = findViewById(R.id.security_arrow);
        securityArrow.setTypeface(iconFont);

        // countryMap is looked up by the three-letter ISO code, for example "USA". This only
        // happens when no country has been chosen yet, so a user's choice is never overwritten.
        // A locale without a country, or with one the map lacks, leaves the country unchosen.
        String iso = Locale.getDefault().getISO3Country();

        if (SettingsHelper.chosenCountry == null) {
            SettingsHelper.chosenCountry = SettingsHelper.countryMap.get(iso);
        }

        // Sections for features not chosen for setup are hidden, so only the parts being
        // configured are listed.
        if (!SettingsHelper.setupHomeScreen) {
            homeScreenLayout.setVisibility(View.GONE);
        }

        if (!SettingsHelper.setupFax) {
            faxLayout.setVisibility(View.GONE);
        }

        if (!SettingsHelper.setupEmail) {
            emailLayout.setVisibility(View.GONE);
        }

        // No default is filled in for the language, so chosenLanguage must already be set before
        // this screen resumes, or toString fails.
        selectedLanguage.setText(SettingsHelper.chosenLanguage.toString());
        if (SettingsHelper.chosenCountry != null) {
            selectedCountry.setText(SettingsHelper.chosenCountry.toString());
        }

        // With automatic time, the date and time views keep their layout text. With manual time,
        // the stored formatted values are shown and the time view is made visible.
        if (!SettingsHelper.useAutomaticTime) {
            selectedDate.setText(SettingsHelper.prettyDate);
            selectedTime.setText(SettingsHelper.prettyTime);
            selectedTime.setVisibility(View.VISIBLE);
        }

        // With a fax number "123" and an empty station, the number is shown, and the last branch
        // below hides the name. With both fields null, none of these branches runs and the views
        // keep their layout state.
        if (SettingsHelper.setupFax) {
            if (SettingsHelper.faxNumber != null && !SettingsHelper.faxNumber.equals("")) {
                faxNumber.setText(SettingsHelper.faxNumber);
                faxNumber.setVisibility(View.VISIBLE);
            }

            if (SettingsHelper.faxStation != null && !SettingsHelper.faxStation.equals("")) {
                faxName.setText(SettingsHelper.faxStation);
                faxName.setVisibility(View.VISIBLE);
            }

            // When both fields are empty, a single "not configured" line in the number view
            // replaces both views.
            if (SettingsHelper.faxNumber != null && SettingsHelper.faxStation != null && SettingsHelper.faxNumber.equals("") && SettingsHelper.faxStation.equals("")) {
                faxName.setVisibility(View.GONE);
                faxNumber.setText(R.string.fax_not_configured);
                faxNumber.setVisibility(View.VISIBLE);
            } else if (SettingsHelper.faxNumber != null && SettingsHelper.faxNumber.equals("")) {
                faxNumber.setVisibility(View.GONE);
            } else if (SettingsHelper.faxStation != null && SettingsHelper.faxStation.equals("")) {
                faxName.setVisibility(View.GONE);
            }
        }

        if (SettingsHelper.setupEmail) {
            // A null SMTP value leaves the view's layout text, while an empty one shows the "not
            // configured" string.
            if (SettingsHelper.smtp != null && !SettingsHelper.smtp.equals("")) {
                smtpServer.setText(SettingsHelper.smtp);
            } else if (SettingsHelper.smtp != null) {
                smtpServer.setText(R.string.email_not_configured);
            }
        }

        // The time zone is matched first by the device's zone ID as a map key. Failing that, the
        // first map entry with the same rules wins, in the map's iteration order. If nothing
        // matches, it stays null and is left out of the bundle.
        if (SettingsHelper.chosenTimeZone == null) {
            SettingsHelper.chosenTimeZone = SettingsHelper.timeZoneMap.get(TimeZone.getDefault().getID());
            if (SettingsHelper.chosenTimeZone == null) {
                // Fall back to any known time zone with the same rules as the device's
                TimeZone tz = TimeZone.getDefault();
                for (com.dranotia.mobile.mobileassistant.model.TimeZone timeZone : SettingsHelper.timeZoneMap.values()) {
                    // hasSameRules compares offsets and daylight-saving rules rather than IDs, so
                    // a zone with a different ID but identical rules still matches.
                    if (tz.hasSameRules(TimeZone.getTimeZone(timeZone.getJavaTimeZone()))) {
                        SettingsHelper.chosenTimeZone = timeZone;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLanguageSelected(Language language) {
        // Written to the shared static field so getXmlContents and later resumes see the choice.
        SettingsHelper.chosenLanguage = language;
        TextView selectedLanguage = findViewById(R.id.selected_language);
        selectedLanguage.setText(language.toString());
    }

    @Override
    public void onCountrySelected(Country country) {
        SettingsHelper.chosenCountry = country;
        TextView selectedCountry = findViewById(R.id.selected_country);
        selectedCountry.setText(country.toString());
    }

    public void selectLanguage(View view) {
        LanguageSelectionDialog dialog = LanguageSelectionDialog.newInstance(this);
        // Shown under the "dialog" tag that onResume looks up to reattach this listener.
        dialog.show(getFragmentManager(), "dialog");
    }

    public void selectCountry(View view) {
        CountrySelectionDialog dialog = CountrySelectionDialog.newInstance(this);
        dialog.show(getFragmentManager(), "dialog");
    }

    public void configureDateTime(View view) {
        startActivity(DateTimeActivity.class);
    }

    public void configureHomeScreen(View view) {
        startActivity(HomeScreenActivity.class);
    }

    public void configureFax(View view) {
        startActivity(FaxActivity.class);
    }

    public void configureEmail(View view) {
        startActivity(EmailActivity.class);
    }

    public void configureSecurity(View view) {
        startActivity(SecurityActivity.class);
    }

    public void completeSetup(View view) {
        if (!SettingsHelper.useAutomaticTime) {
            // timeUrl is a format string filled with the connected printer's IP. With automatic
            // time there is nothing to send, so timeSentSuccessfully runs straight away.
            String url = String.format(FragNetworkScan.timeUrl,
                    PrinterActivity.connectedIp);
            SendTimeAsyncTask task = new SendTimeAsyncTask(this);
            task.execute(url);
        } else {
            timeSentSuccessfully();
        }
    }

    public void cancelSetup(View view) {
        CancelFullSetupDialog dialog = new CancelFullSetupDialog();
        // Shares the "dialog" tag, but onResume's type checks leave this dialog untouched.
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * A private helper that starts the given activity class with the application context.
     */
    private void startActivity(Class c) {
        Intent startNewActivity = new Intent(this.getApplication(), c);
        startActivity(startNewActivity);
    }

    @Override
    public String getXmlContents() {
        // The header and footer strings wrap the concatenated settings to form the full document.
        String header = getString(R.string.bundle_header);
        String footer = getString(R.string.bundle_footer);

        // chosenLanguage must be non-null here, or building the bundle fails. Like the time zone,
        // the country setting is left out when none was chosen or matched.
        String base = SettingsHelper.chosenCountry == null ? "" : "<setting name=\"mfp.general.country\">" + SettingsHelper.chosenCountry.getId() + "</setting>";
        base = base.concat("<setting name=\"language\">" + SettingsHelper.chosenLanguage.getId() + "</setting>");
        base = base.concat("<setting name=\"mfp.general.timeFormat\">" + SettingsHelper.timeFormat + "</setting>");
        base = base.concat("<setting name=\"mfp.general.dateFormat\">" + SettingsHelper.dateFormat + "</setting>");
        // Settings are concatenated with no separators, in a fixed order: country, language, time
        // format, date format, opt-in level, then the optional settings below.
        base = base.concat("<setting name=\"dcs.optinLevel\">" + SettingsHelper.usage + "</setting>");

        if (SettingsHelper.chosenTimeZone != null) {
            base = base.concat("<setting name=\"timemgr.timezone\">" + SettingsHelper.chosenTimeZone.getId() + "</setting>");
        }

        if (SettingsHelper.setupHomeScreen) {
            // Adds one setting per chosen home-screen option, with its value turned into text by
            // String.valueOf. For example, a Boolean true value yields "true" between the tags.
            for (HomeScreenPreference item : SettingsHelper.chosenHomeScreenOptions.keySet()) {
                base = base.concat("<setting name=\"" + item.getSettingName() + "\">"
                        + String.valueOf(SettingsHelper.chosenHomeScreenOptions.get(item)) + "</setting>");
            }
        }

        // User-entered values are escaped so they cannot break the XML
        if (SettingsHelper.setupFax) {
            if (SettingsHelper.faxStation != null && !SettingsHelper.faxStation.equals("")) {
                // htmlEncode escapes markup characters, so a station name "A&B" is written as
                // "A&amp;B".
                base = base.concat("<setting name=\"mfp.fax.stationName\">" + TextUtils.htmlEncode(SettingsHelper.faxStation) + "</setting>");
            }

            if (SettingsHelper.faxNumber != null && !SettingsHelper.faxNumber.equals("")) {
                base = base.concat("<setting name=\"mfp.fax.stationNumber\">" + TextUtils.htmlEncode(SettingsHelper.faxNumber) + "</setting>");
            }
        }

        // The SMTP server is included only when email is being set up and a non-empty value was
        // entered.
        if (SettingsHelper.setupEmail && SettingsHelper.smtp != null && !SettingsHelper.smtp.equals("")) {
            base = base.concat("<setting name=\"mfp.email.primarySMTPServer\">" + TextUtils.htmlEncode(SettingsHelper.smtp) + "</setting>");
        }

        // The language setting is always appended, so the body between header and footer is never
        // empty.
        return header + base + footer;
    }
}
