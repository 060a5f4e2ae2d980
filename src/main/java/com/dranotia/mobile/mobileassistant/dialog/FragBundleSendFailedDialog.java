package com.dranotia.mobile.mobileassistant.dialog;

import com.dranotia.mobile.mobileassistant.R;

/**
 * Tells the user that the settings bundle did not reach the printer; OK only closes it.
 */
public class FragBundleSendFailedDialog extends GenericInfoDialog {
    public FragBundleSendFailedDialog() {
        setArgs(R.string.connection_error, R.string.bundle_send_failed);
    }
}
