/*
 * Displays the security settings layout as a ReceiverActivity subclass; onCreate only sets its
 * content view.
 */
package com.dranotia.mobile.mobileassistant;

import android.os.Bundle;

public class SecurityActivity extends ReceiverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
    }

}
