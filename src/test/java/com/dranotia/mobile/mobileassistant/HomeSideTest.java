/*
 * Robolectric tests for the screens reached once the terms are accepted: the bottom bar, the
 * about, how-to and licence pages, the location permission screen, the Android 7 warning,
 * analytics gating and the encrypted preferences. Before each test the application allows
 * analytics and its recorded event list is emptied, so event assertions see only that test's
 * events. The helper started() consumes the next started intent, idle() runs queued main-thread
 * work, and the shared SetupFlow helpers tap links and press dialog buttons.
 */
package com.dranotia.mobile.mobileassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;
import com.dranotia.mobile.mobileassistant.security.SecuredPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

/** The home side of the app once the terms are accepted, analytics and secured preferences. */
@RunWith(RobolectricTestRunner.class)
public class HomeSideTest {

    /**
     * The test application cast to AnalyticsManager; its mFirebaseAnalytics.events list holds the
     * names of the logged events, which the tests compare as strings.
     */
    private AnalyticsManager app;

    @Before
    public void acceptTerms() {
        app = (AnalyticsManager) RuntimeEnvironment.getApplication();
        app.setAllowAnalytics(true);
        app.mFirebaseAnalytics.events.clear();
    }

    /**
     * Removes the intent from the queue of started activities, so two calls in a row check two
     * different starts; it throws if nothing was started.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs pending main-looper tasks, such as a dialog fragment's pending transaction or work
     * posted by a click, before the test reads the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a colour resource to its ARGB int so it can be compared with getCurrentTextColor().
     */
    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void bottomBarOpensEachScreenAndColoursTheActiveTab() {
        // Each tab click queues one intent, which started() checks and consumes before the next
        // click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_howto).performClick();
        assertEquals(HowToActivity.class.getName(), started(home));
        home.findViewById(R.id.navigation_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(home));

        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        // The active tab's label is expected in color_2 and the home label in color_8.
        assertEquals(color(R.color.color_2), ((TextView) howTo.findViewById(R.id.how_to_text)).getCurrentTextColor());
        assertEquals(color(R.color.color_8), ((TextView) howTo.findViewById(R.id.home_text)).getCurrentTextColor());
        howTo.findViewById(R.id.navigation_home).performClick();
        assertEquals(HomeActivity.class.getName(), started(howTo));
        howTo.findViewById(R.id.navigation_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(howTo));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(color(R.color.color_2), ((TextView) about.findViewById(R.id.about_text)).getCurrentTextColor());
        assertEquals(color(R.color.color_8), ((TextView) about.findViewById(R.id.home_text)).getCurrentTextColor());
        about.findViewById(R.id.navigation_home).performClick();
        assertEquals(HomeActivity.class.getName(), started(about));
        about.findViewById(R.id.navigation_howto).performClick();
        assertEquals(HowToActivity.class.getName(), started(about));
    }

    @Test
    public void aboutShowsVersionAndUsageChoiceAndOpensLicences() throws Exception {
        // Analytics is turned off before the screen is built so the usage switch starts unchecked.
        app.setAllowAnalytics(false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("2.3.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        for (int id : new int[]{R.id.privacy_policy, R.id.software_license, R.id.feedback_text}) {
            assertTrue(about.findViewById(id).isShown());
        }
        assertEquals(SetupFlow.PRIVACY_PAGE, SetupFlow.tapLink(about, R.id.privacy_policy));
        assertEquals(SetupFlow.LICENCE_PAGE, SetupFlow.tapLink(about, R.id.software_license));
        assertEquals("mailto:feedback@dranotia.com", SetupFlow.tapLink(about, R.id.feedback_text));
        Switch usage = about.findViewById(R.id.app_feedback);
        assertFalse(usage.isChecked());
        // Checking the switch must turn analytics back on, proven by the next logged event
        // reaching the list.
        usage.setChecked(true);
        assertTrue(app.getAllowAnalytics());
        app.logEvent("after_switch");
        assertTrue(app.mFirebaseAnalytics.events.contains("after_switch"));

        // The click handler is called directly with a null view, as the other handlers in these
        // tests are.
        about.openLicenses(null);
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());
        LicenseActivity page = Robolectric.buildActivity(LicenseActivity.class, licence).setup().get();
        // The licence page is expected to load the HTML asset bundled with the app; the asset is
        // then opened directly to confirm it exists and holds the licence text.
        String url = shadowOf((WebView) page.findViewById(R.id.license_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/license_file.html", url);
        try (InputStream html = app.getAssets().open("www/license_file.html")) {
            assertTrue(new String(html.readAllBytes()).contains("Apache License 2.0"));
        }
    }

    @Test
    public void printAppLinkOpensTheStoreOrSaysThereIsNone() {
        // With activity checks on, starting an intent that nothing resolves throws, so with no
        // store installed the screen must show the error toast and stay open.
        shadowOf(app).checkActivities(true);
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
        howTo.redirectToApp(null);
        assertEquals(app.getString(R.string.play_store_error), ShadowToast.getTextOfLatestToast());
        assertFalse(howTo.isFinishing());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dranotia.print"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        // Registering a resolver for the store intent lets the same call succeed; the started
        // intent is compared by its data URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        howTo.redirectToApp(null);
        assertEquals(market.getData(), shadowOf(howTo).getNextStartedActivity().getData());

        // The videos link must log its event before the browser intent is checked.
        howTo.findViewById(R.id.videos_link).performClick();
        assertTrue(app.mFirebaseAnalytics.events.contains("launch_howto_videos_from_page"));
        shadowOf(app).checkActivities(false); // a browser takes the link
        assertEquals(SetupFlow.VIDEOS_PAGE, SetupFlow.tapLink(howTo, R.id.videos_link));
    }

    @Test
    public void startSetupAsksForLocationUntilAllIsGranted() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Location permission is not granted yet, so setup is expected to go to the permission
        // screen first.
        home.startSetup(null);
        assertEquals(PermissionActivity.class.getName(), started(home));

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Button allow = permission.findViewById(R.id.btn_allow_location);
        Button service = permission.findViewById(R.id.btn_enable_location);
        // At first the allow button is active and the location-service button is shown, since
        // neither the permission nor the service is on.
        assertTrue(allow.isEnabled());
        assertEquals(View.VISIBLE, service.getVisibility());

        allow.performClick();
        idle();
        // The explanation dialog is an androidx DialogFragment tagged "dialog", so it is found
        // through the support fragment manager.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) permission.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(app.getString(R.string.permission_give_access), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the explanation must lead to a system request for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);

        // "don't ask again": remembered, and the dialog then leads to the app's settings page
        permission.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial is reported, pressing allow again shows a dialog whose positive button
        // names the settings page instead.
        permission.findViewById(R.id.btn_allow_location).performClick();
        idle();
        ask = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) permission.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(app.getString(R.string.permission_go_settings), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(permission).getNextStartedActivity();
        // That button opens the app's own detail page, addressed by a package: URI with the app's
        // package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // The location-service button opens the system location settings.
        service.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(permission).getNextStartedActivity().getAction());

        // Permission and service are both turned on, and older started intents are cleared so the
        // null check below sees only what the new screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(app).clearNextStartedActivities();
        permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        allow = permission.findViewById(R.id.btn_allow_location);
        // With everything granted, the allow button is disabled, drawn at half opacity and shows
        // the check icon.
        assertFalse(allow.isEnabled());
        assertEquals(0.5f, allow.getAlpha(), 0f);
        assertEquals(R.drawable.icon_check_circle_white, shadowOf(allow.getCompoundDrawables()[0]).getCreatedFromResId());
        // Nothing starts at once; only after 500 ms of main-looper time is the printer screen
        // expected.
        assertNull(shadowOf(permission).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PrinterActivity.class.getName(), started(permission));

        // With all granted, setup skips the permission screen and goes straight to the printer
        // screen.
        home.startSetup(null);
        assertEquals(PrinterActivity.class.getName(), started(home));
    }

    @Test
    public void android7WarnsBeforeUsingPlainHttp() {
        // SDK_INT is set to Android 7 by reflection; the finally block sets it to 35 and clears
        // the static isAndroid7 flag, since both are static and would otherwise carry into later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.startSetup(null);
            // Starting setup under Android 7 is expected to set the plain-HTTP flag and show the
            // warning dialog.
            assertTrue(SSLHelper.isAndroid7);
            // Declining starts nothing and logs the rejected event.
            SetupFlow.click(SetupFlow.dialog(home, "dialog"), AlertDialog.BUTTON_NEGATIVE);
            assertNull(shadowOf(home).getNextStartedActivity());
            assertTrue(app.mFirebaseAnalytics.events.contains("android_7_disable_ssl_rejected"));

            home.startSetup(null);
            // Accepting logs the accepted event and, with location still ungranted, opens the
            // permission screen.
            SetupFlow.click(SetupFlow.dialog(home, "dialog"), AlertDialog.BUTTON_POSITIVE);
            assertTrue(app.mFirebaseAnalytics.events.contains("android_7_disable_ssl_accepted"));
            assertEquals(PermissionActivity.class.getName(), started(home));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            SSLHelper.isAndroid7 = false;
        }
    }

    @Test
    public void analyticsReachTheServiceOnlyWhileAllowed() {
        // The same list object is read after each step, so later assertions see every event
        // appended so far.
        List<String> events = app.mFirebaseAnalytics.events;
        Robolectric.buildActivity(HomeActivity.class).setup();
        app.logConnectionAttempt("MODEL-WSA-1", NetworkModel.ENCRYPTION_TYPE.WPA);
        // Building the home screen logs its view event, and the connection attempt adds the
        // second, in this order.
        assertEquals(List.of("view_home_screen", "network_connection_attempt"), events);

        // Once analytics is disallowed, neither the about screen nor another connection attempt
        // adds an event, so the count stays 2.
        app.setAllowAnalytics(false);
        Robolectric.buildActivity(AboutActivity.class).setup();
        app.logConnectionAttempt("MODEL-WSA-1", NetworkModel.ENCRYPTION_TYPE.WPA);
        assertEquals(2, events.size());
    }

    @Test
    public void securedPreferencesKeepValuesEncryptedAcrossRestarts() {
        // The raw shared-preferences file behind SecuredPreferences must contain neither the key
        // nor the value in plain text.
        new SecuredPreferences(app).writeValue("printer", "secret-value");
        String file = app.getSharedPreferences("default.mobile.assist.secured.shared.preferences", Context.MODE_PRIVATE)
                .getAll().toString();
        assertFalse(file.contains("printer"));
        assertFalse(file.contains("secret-value"));

        // A fresh instance stands for an app restart and must read the value back; an absent key
        // returns the given default.
        SecuredPreferences afterRestart = new SecuredPreferences(app);
        assertEquals("secret-value", afterRestart.getValue("printer", "none"));
        assertTrue(afterRestart.contains("printer"));
        assertEquals("none", afterRestart.getValue("missing", "none"));
        // Guards against getValue answering with the default for every key.
        assertNotEquals(afterRestart.getValue("printer", "none"), afterRestart.getValue("missing", "none"));
    }
}
