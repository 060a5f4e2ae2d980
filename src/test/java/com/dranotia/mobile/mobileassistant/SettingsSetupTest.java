/*
 * Robolectric tests that drive setup from the printer's network through the usage choice, the
 * settings summary and each settings screen, then build, send and finish the settings bundle. The
 * simulated printer from SetupFlow records what the app sends in its settings map, content list
 * and log, and reports whether its access point is on. Screens share state through static
 * SettingsHelper fields, so several tests set those fields directly before starting a screen or
 * building the bundle. The inherited helpers next() and waitFor() wait with a limit for the
 * following activity or a condition, and dialog() fetches the dialog tagged "dialog".
 */
package com.dranotia.mobile.mobileassistant;

import static com.dranotia.mobile.mobileassistant.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dranotia.mobile.mobileassistant.dialog.CancelFullSetupDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragBundleSendFailedDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragDatePickerDialog;
import com.dranotia.mobile.mobileassistant.dialog.FragTimePickerDialog;
import com.dranotia.mobile.mobileassistant.dialog.NotConnectedDialog;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.model.HomeScreenPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The printer's first settings, sending them, and the end of setup, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSetupTest extends SetupFlow {


    /** From the printer's network to its information screen, with the printer joined to the open network. */
    private PrinterInformationActivity joinedPrinter(String profile) throws Exception {
        // The profile both configures the printer and picks which network name the list is
        // expected to show; the printer field is read by later assertions.
        printer = printer(profile);
        SelectNetworkActivity select = networkList(profile.equals("full-setup") ? "MX622-WSA-1" : "SF431-WSA-7");
        // Tapping the first listed network joins it; the test then waits for the information
        // screen and for SettingsHelper to report the printer joined.
        select.networksList.performItemClick(null, 0, 0);
        PrinterInformationActivity info = next(PrinterInformationActivity.class, 10);
        waitFor(() -> SettingsHelper.networkStatus == SettingsHelper.STATUS_CONNECTED, 10);
        return info;
    }

    private SettingsListActivity settingsList() throws Exception {
        // Continuing on the full-setup profile leads to the usage choice; index 1 is the second of
        // None, Essential and Full, which the finishing test reads back from the printer as
        // optinLevel 2.
        joinedPrinter("full-setup").continueToSetup(null);
        InformationActivity information = next(InformationActivity.class, 1);
        RadioGroup options = information.findViewById(R.id.information_sent_options);
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        information.findViewById(R.id.continue_button).performClick();
        return next(SettingsListActivity.class, 1);
    }

    /**
     * Picks an entry of the list dialog tagged "dialog"; the always-true waitFor with a limit of 0
     * follows UI actions throughout this class before results are read.
     */
    private static void pickItem(Activity activity, int position) {
        AlertDialog dialog = dialog(activity, "dialog");
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        waitFor(() -> true, 0);
    }

    @Test
    public void afterWifiAPrinterOnlySetupIsDone() throws Exception {
        PrinterInformationActivity info = joinedPrinter("printer-only");
        // For the printer-only profile the continue button reads Done and leads straight to the
        // completed screen, with no settings screens.
        assertEquals(app().getString(R.string.done), text(info, R.id.continue_to_setup_button));
        info.continueToSetup(null);
        CompletedActivity completed = next(CompletedActivity.class, 1);
        AlertDialog success = dialog(completed, "dialog");
        assertEquals(app().getString(R.string.setup_message), ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        // The access point must go off without the printer ever receiving the setupComplete
        // setting.
        waitFor(() -> !printer.accessPointOn, 10);
        assertFalse(printer.settings.containsKey("vcc.setupComplete"));

        // Back is ignored on the last screen: it neither finishes nor starts anything, while the
        // home button does start the home screen.
        completed.onBackPressed();
        assertFalse(completed.isFinishing());
        assertNull(shadowOf(completed).getNextStartedActivity());
        completed.goHome(null);
        assertEquals(HomeActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
        // With activity checks on and no store registered, opening the print app shows the error
        // toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        completed.redirectToApp(null);
        assertEquals(app().getString(R.string.play_store_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterWifiAFullSetupAsksForTheUsageOption() throws Exception {
        PrinterInformationActivity info = joinedPrinter("full-setup");
        // Forcing the failed status makes continuing show NotConnectedDialog instead of moving on;
        // the status is then set back so the second try succeeds.
        SettingsHelper.networkStatus = SettingsHelper.STATUS_FAILED;
        info.continueToSetup(null);
        dialog(info, "dialog");
        assertTrue(info.getFragmentManager().findFragmentByTag("dialog") instanceof NotConnectedDialog);
        SettingsHelper.networkStatus = SettingsHelper.STATUS_CONNECTED;

        info.continueToSetup(null);
        InformationActivity information = next(InformationActivity.class, 1);
        RadioGroup options = information.findViewById(R.id.information_sent_options);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            texts.add(((RadioButton) options.getChildAt(i)).getText().toString());
        }
        // Continue stays disabled until an option is checked; checking the first, None, sets
        // SettingsHelper.usage to 3.
        assertEquals(List.of("None", "Essential", "Full"), texts);
        assertEquals(PRIVACY_PAGE, tapLink(information, R.id.info_description));
        View next = information.findViewById(R.id.continue_button);
        assertFalse(next.isEnabled());
        ((RadioButton) options.getChildAt(0)).setChecked(true);
        assertTrue(next.isEnabled());
        assertEquals(3, SettingsHelper.usage);
        next.performClick();
        next(SettingsListActivity.class, 1);
    }

    @Test
    public void theSummaryShowsThePrinterChoicesAndLetsThemChange() throws Exception {
        // The default time zone is set so the summary can match it to the US/Eastern entry; the
        // finally block puts the device zone back for later tests.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            SettingsListActivity settings = settingsList();
            // assertSame checks identity: the zone map hands out shared objects, and USA and PRI
            // map to the same country object.
            assertSame(SettingsHelper.timeZoneMap.get("US/Eastern"), SettingsHelper.chosenTimeZone);
            assertSame(SettingsHelper.countryMap.get("USA"), SettingsHelper.countryMap.get("PRI"));
            assertEquals("Français", text(settings, R.id.selected_language));
            assertEquals("United States", text(settings, R.id.selected_country));
            assertEquals(app().getString(R.string.automatic), text(settings, R.id.selected_date));
            assertEquals(View.VISIBLE, settings.findViewById(R.id.home_screen_layout).getVisibility());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.fax_layout).getVisibility());
            assertEquals(app().getString(R.string.email_not_configured), text(settings, R.id.smtp_server));
            assertTrue(SettingsHelper.isMfp && SettingsHelper.hasDisk && SettingsHelper.setupEmail);
            assertEquals(2, SettingsHelper.supportedHomeScreenOptions.size());

            // Picking entry 2 of the language dialog is expected to show Deutsch.
            settings.selectLanguage(null);
            pickItem(settings, 2);
            assertEquals("Deutsch", text(settings, R.id.selected_language));
            settings.selectCountry(null);
            // The country dialog is added to a separately built activity, which is then recreated,
            // so the pick below checks that the restored dialog updates the recreated screen;
            // entry 4 is expected to be Germany.
            ActivityController<SettingsListActivity> recreated = Robolectric.buildActivity(SettingsListActivity.class).setup();
            recreated.get().getFragmentManager().beginTransaction()
                    .add(com.dranotia.mobile.mobileassistant.dialog.CountrySelectionDialog.newInstance(settings), "dialog").commitNow();
            recreated.recreate();
            pickItem(recreated.get(), 4);
            assertEquals("Germany", text(recreated.get(), R.id.selected_country));

            // The static fields are cleared and the screen paused and resumed, so the summary is
            // expected to reread them on resume: home screen row hidden, fax shown as not
            // configured and its name row hidden.
            SettingsHelper.smtp = "";
            SettingsHelper.faxNumber = "";
            SettingsHelper.faxStation = "";
            SettingsHelper.setupHomeScreen = false;
            recreated.pause().resume();
            assertEquals(View.GONE, recreated.get().findViewById(R.id.home_screen_layout).getVisibility());
            assertEquals(app().getString(R.string.fax_not_configured), text(recreated.get(), R.id.fax_number));
            assertEquals(View.GONE, recreated.get().findViewById(R.id.fax_name).getVisibility());

            // Cancelling from the summary asks for confirmation with CancelFullSetupDialog.
            recreated.get().cancelSetup(null);
            dialog(recreated.get(), "dialog");
            assertTrue(recreated.get().getFragmentManager().findFragmentByTag("dialog") instanceof CancelFullSetupDialog);
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void dateAndTimeFollowTheSwitchesAndPickers() {
        // The clock starts at 00:05; in automatic mode the time field is disabled and a click
        // opens no picker.
        SettingsHelper.hourOfDay = 0;
        SettingsHelper.minute = 5;
        DateTimeActivity dateTime = start(DateTimeActivity.class, null);
        Spinner zones = dateTime.findViewById(R.id.time_zone_spinner);
        assertSame(SettingsHelper.timeZoneMap.get("US/Eastern"), zones.getSelectedItem());
        EditText time = dateTime.findViewById(R.id.time_view);
        EditText date = dateTime.findViewById(R.id.date_view);
        assertFalse(time.isEnabled());
        time.performClick();
        assertNull(dateTime.getFragmentManager().findFragmentByTag("dialog"));

        // the zone recomputes the clock in automatic mode
        zones.setSelection(SettingsHelper.timeZones.indexOf(SettingsHelper.timeZoneMap.get("UTC")));
        waitFor(() -> true, 0);
        assertEquals(java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY), SettingsHelper.hourOfDay);

        ((Switch) dateTime.findViewById(R.id.automatic_time)).setChecked(false);
        assertTrue(time.isEnabled());
        time.performClick();
        waitFor(() -> true, 0);
        FragTimePickerDialog timePicker = (FragTimePickerDialog) dateTime.getFragmentManager().findFragmentByTag("dialog");
        for (int[] hourAndText : new int[][]{{0, 0}, {12, 1}, {13, 2}}) {
            timePicker.onTimeSet(null, hourAndText[0], 5);
            assertEquals(new String[]{"12:05 AM", "12:05 PM", "01:05 PM"}[hourAndText[1]], time.getText().toString());
        }
        assertEquals("13:05", SettingsHelper.formattedTime);
        ((Switch) dateTime.findViewById(R.id.time_format)).setChecked(true);
        assertEquals("13:05", time.getText().toString());
        assertEquals(1, SettingsHelper.timeFormat);

        // Both pickers use the tag "dialog", so the time picker is removed first to let the lookup
        // below find the date picker.
        dateTime.getFragmentManager().beginTransaction().remove(timePicker).commitNow();
        date.performClick();
        waitFor(() -> true, 0);
        ((FragDatePickerDialog) dateTime.getFragmentManager().findFragmentByTag("dialog")).onDateSet(null, 2026, 2, 7);
        assertEquals("03/07/2026", date.getText().toString());
        Spinner order = dateTime.findViewById(R.id.date_spinner);
        order.setSelection(1);
        waitFor(() -> true, 0);
        assertEquals("07/03/2026", date.getText().toString());
        order.setSelection(2);
        waitFor(() -> true, 0);
        assertEquals("2026/03/07", date.getText().toString());
        assertEquals("2026-03-07", SettingsHelper.formattedDate);
    }

    @Test
    public void homeScreenFaxAndEmailChoicesAreKept() {
        // Two home screen options are offered; Copy is expected checked by default and Status
        // unchecked, and checking Status must survive a fresh screen.
        SettingsHelper.supportedHomeScreenOptions.add(SettingsHelper.homeScreenMap.get("HomeScreenPreferences_Copy"));
        SettingsHelper.supportedHomeScreenOptions.add(SettingsHelper.homeScreenMap.get("HomeScreenPreferences_Status"));
        HomeScreenActivity homeScreen = start(HomeScreenActivity.class, null);
        ListView options = homeScreen.findViewById(R.id.options_list);
        assertEquals(2, options.getAdapter().getCount());
        CheckBox copy = options.getAdapter().getView(0, null, options).findViewById(R.id.option_checkbox);
        CheckBox status = options.getAdapter().getView(1, null, options).findViewById(R.id.option_checkbox);
        assertTrue(copy.isChecked());
        assertFalse(status.isChecked());
        status.setChecked(true);
        homeScreen = start(HomeScreenActivity.class, null);
        options = homeScreen.findViewById(R.id.options_list);
        assertTrue(((CheckBox) options.getAdapter().getView(1, null, options).findViewById(R.id.option_checkbox)).isChecked());

        FaxActivity fax = start(FaxActivity.class, null);
        EditText number = fax.findViewById(R.id.fax_number_input);
        // Input with a leading space or a letter is rejected and the field is left empty, while
        // digits, a plus sign and an inner space are kept.
        number.setText(" 1");
        assertEquals("", number.getText().toString());
        number.setText("+1 555a");
        assertEquals("", number.getText().toString());
        number.setText("+1 555");
        ((EditText) fax.findViewById(R.id.fax_station_input)).setText("Front desk");
        // A fresh fax screen shows the saved number, and the station name is held in
        // SettingsHelper.
        fax = start(FaxActivity.class, null);
        assertEquals("+1 555", ((EditText) fax.findViewById(R.id.fax_number_input)).getText().toString());
        assertEquals("Front desk", SettingsHelper.faxStation);

        EmailActivity email = start(EmailActivity.class, null);
        ((EditText) email.findViewById(R.id.smtp_input)).setText("smtp.example.com");
        email = start(EmailActivity.class, null);
        assertEquals("smtp.example.com", ((EditText) email.findViewById(R.id.smtp_input)).getText().toString());

        // The security screen is only checked to show its content.
        assertTrue(start(SecurityActivity.class, null).findViewById(android.R.id.content).isShown());
    }

    @Test
    public void finishingAFullSetupSendsTimeThenSettingsThenShutsDown() throws Exception {
        SettingsListActivity settings = settingsList();
        settings.configureHomeScreen(null);
        next(HomeScreenActivity.class, 1);
        // Manual time and values with XML-special characters are set so the sent requests and the
        // printer's parsed settings can be checked.
        SettingsHelper.useAutomaticTime = false;
        SettingsHelper.formattedDate = "2026-03-07";
        SettingsHelper.formattedTime = "13:05";
        SettingsHelper.faxStation = "A&B";
        SettingsHelper.smtp = "<smtp>";
        settings.completeSetup(null);
        CompletedActivity completed = next(CompletedActivity.class, 10);
        // The printer must receive NTP off first, then the manual date and time, each as a form
        // body with JSON data.
        assertEquals(List.of("data={\"EnableNtp\":\"0\"}&c=NetworkTimeProtocol&lang=en",
                "data={\"SetDateTime\":\"2026-03-07 13:05\"}&c=DateAndTimePanel&lang=en"), printer.content);
        assertEquals("2", printer.settings.get("dcs.optinLevel"));
        // The printer reads back the original characters, so the escaping in the bundle XML is
        // undone on arrival.
        assertEquals("A&B", printer.settings.get("mfp.fax.stationName"));
        assertEquals("<smtp>", printer.settings.get("mfp.email.primarySMTPServer"));
        assertEquals("1", printer.settings.get("homescreen.copy"));
        waitFor(() -> !printer.accessPointOn, 10);
        List<String> log = new ArrayList<>(printer.log);
        // The log line right after the bundle carrying setupComplete must be the access point
        // stop, so shutdown follows the last bundle directly.
        int shutdownBundle = log.indexOf(log.stream().filter(line -> line.contains("vcc.setupComplete")).findFirst().get());
        assertEquals("POST /webservices/wifi/stopAccessPoint <- access point stopped", log.get(shutdownBundle + 1));

        // the success dialog shows once per run
        ActivityController<CompletedActivity> again = Robolectric.buildActivity(CompletedActivity.class).setup();
        waitFor(() -> true, 0);
        // No dialog fragment is found on the second completed screen.
        assertNull(again.get().getFragmentManager().findFragmentByTag("dialog"));

        // a step that fails shows the error
        settings.completeSetup(null);
        // The failure must show FragBundleSendFailedDialog and leave no bundle.zip in the app's
        // files directory.
        waitFor(() -> settings.getFragmentManager().findFragmentByTag("dialog") instanceof FragBundleSendFailedDialog, 10);
        assertFalse(app().getFileStreamPath("bundle.zip").exists());
    }

    @Test
    public void theSettingsBundleEscapesValuesAndLeavesOutAnUnmatchedZoneOrCountry() throws Exception {
        SettingsHelper.chosenCountry = SettingsHelper.countryMap.get("FRA");
        SettingsHelper.chosenLanguage = SettingsHelper.languages.get(1);
        SettingsHelper.setupFax = true;
        SettingsHelper.faxNumber = "+33 1";
        SettingsHelper.faxStation = "R&D <2>";
        SettingsHelper.setupHomeScreen = true;
        HomeScreenPreference copy = SettingsHelper.homeScreenMap.get("HomeScreenPreferences_Copy");
        SettingsHelper.chosenHomeScreenOptions.put(copy, 0);
        // The activity is built without setup, so onCreate does not run and getXmlContents reads
        // only the static SettingsHelper fields set above.
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class).get();
        SettingsHelper.chosenTimeZone = null;
        String xml = settings.getXmlContents();
        // A null time zone leaves the timezone setting out, while Etc/UTC writes 0.
        assertFalse(xml.contains("timemgr.timezone"));
        // Country and language are expected next to each other in this order, with the values 4
        // and 2.
        assertTrue(xml.contains("<setting name=\"mfp.general.country\">4</setting><setting name=\"language\">2</setting>"));
        assertTrue(xml.contains("<setting name=\"homescreen.copy\">0</setting>"));
        // The station name is escaped, & to &amp;, < to &lt; and > to &gt;, and is followed by the
        // station number.
        assertTrue(xml.contains("<setting name=\"mfp.fax.stationName\">R&amp;D &lt;2&gt;</setting><setting name=\"mfp.fax.stationNumber\">+33 1</setting>"));
        assertTrue(xml.endsWith("</settings></bundle>"));
        SettingsHelper.chosenTimeZone = SettingsHelper.timeZoneMap.get("Etc/UTC");
        assertTrue(settings.getXmlContents().contains("<setting name=\"timemgr.timezone\">0</setting>"));

        // a device locale without a country: none is shown, and the bundle leaves it out
        Locale device = Locale.getDefault();
        // A locale with only a language has no country to match, so the summary shows an empty
        // country and the bundle leaves the setting out.
        Locale.setDefault(Locale.FRENCH);
        try {
            SettingsHelper.chosenCountry = null;
            SettingsListActivity summary = start(SettingsListActivity.class, null);
            assertEquals("", text(summary, R.id.selected_country));
            assertFalse(summary.getXmlContents().contains("mfp.general.country"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void thePrintAppOpensFromTheLastScreen() {
        // An address is set before the completed screen is built, which the screen reads from
        // PrinterActivity.connectedIp.
        PrinterActivity.connectedIp = "127.0.0.1";
        ActivityController<CompletedActivity> controller = Robolectric.buildActivity(CompletedActivity.class).setup();
        // the success dialog outlives a rotation
        controller.recreate();
        CompletedActivity completed = controller.get();
        assertEquals(app().getString(R.string.setup_message), ((TextView) dialog(completed, "dialog").findViewById(android.R.id.message)).getText().toString());
        // With activity checks off the store intent starts, carries the print app's store URI, and
        // the completed screen finishes.
        completed.redirectToApp(null);
        Intent market = shadowOf(completed).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.dranotia.print"), market.getData());
        assertTrue(completed.isFinishing());
    }
}
