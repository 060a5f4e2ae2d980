/*
 * Drives a first launch through HomeActivity and TermsActivity with Robolectric. Robolectric
 * records each started Intent instead of opening the screen, so the test builds every next screen
 * from that Intent itself. It checks that Home hands over to the terms and finishes, that each
 * terms text opens its page, and that agreeing needs only the software box. It also checks that an
 * unticked data box turns analytics off before Home returns.
 */
package com.dranotia.mobile.mobileassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher; the terms come first, then Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Uses the package manager's launcher intent, so HomeActivity starts from the same Intent a
     * launcher tap would send.
     */
    static Intent launcherIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * StartTest does not extend SetupFlow, so freshSetup never stores the accepted terms and this
     * run behaves as a first install.
     */
    @Test
    public void freshInstallShowsTermsThenHome() {
        Intent launch = launcherIntent();
        Activity start = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        assertEquals(SetupFlow.LICENCE_PAGE, SetupFlow.tapLink(terms, R.id.software_text));
        assertEquals(SetupFlow.PRIVACY_PAGE, SetupFlow.tapLink(terms, R.id.data_text));
        Button agree = terms.findViewById(R.id.agree_button);
        assertFalse(agree.isEnabled());
        ((CheckBox) terms.findViewById(R.id.eula_software)).setChecked(true);
        assertTrue(agree.isEnabled());
        agree.performClick();
        Intent home = shadowOf(terms).getNextStartedActivity();
        // the unticked data box is stored as no analytics
        assertFalse(((AnalyticsManager) terms.getApplication()).getAllowAnalytics());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertFalse(homeActivity.isFinishing());
        assertTrue(homeActivity.findViewById(R.id.navigation_about).isShown());
    }
}
