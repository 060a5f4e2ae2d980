package com.dranotia.mobile.mobileassistant;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class LicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        WebView webView = findViewById(R.id.license_webview);
        
        // The page is bundled in the app's assets, so no network is needed.
        webView.loadUrl("file:///android_asset/www/license_file.html");
    }
}
