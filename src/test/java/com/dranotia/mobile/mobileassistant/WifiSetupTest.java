package com.dranotia.mobile.mobileassistant;

import static com.dranotia.mobile.mobileassistant.SetupFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.dranotia.mobile.mobileassistant.fragment.FragPrinterScan;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.PrinterStandIn;

/** J7 to J12: finding, verifying and moving a printer onto the user's Wi-Fi, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    private PrinterStandIn printer;

    @Before
    public void setUp() {
        freshSetup();
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.stop();
        }
    }

    @Test
    public void joinedToAPrinterNetworkTheAppVerifiesThePrinter() throws Exception {
        printer = printer("full-setup");
        PrinterInformationActivity info = verifiedPrinter("MX622-WSA-1");
        assertEquals("127.0.0.1", PrinterActivity.connectedIp);
        assertTrue(SettingsHelper.performFullSetup);
        assertTrue(SettingsHelper.setupFax);
        assertEquals("Model: MX622", ((TextView) info.findViewById(R.id.printer_model)).getText().toString());
        assertTrue(printer.log.contains("GET /webglue/webui/nodedata/Settings"));
    }
}
