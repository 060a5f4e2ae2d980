package com.dranotia.mobile.mobileassistant.security;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Opens connections to the printer. HTTPS connections accept every certificate and host name,
 * unless isAndroid7 is set, in which case plain HTTP is used instead.
 */

public class SSLHelper {

    @VisibleForTesting
    public static TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                }
            }
    };

    @VisibleForTesting
    public static HostnameVerifier allHostsValid = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    public static boolean isAndroid7 = false;

    public static void initializeSSL() {
        // With isAndroid7 set, getConnection falls back to HTTP, so no SSL setup is needed
        if (isAndroid7) {
            return;
        }

        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } catch (GeneralSecurityException exception) {
            // swallow
        }
    }

    /**
     * Opens a new HTTP connection with the given URL, switching to plain HTTP if isAndroid7 is set
     *
     * @param urlString the urlString to which we want to open an HTTP Connection
     * @return an HttpURLConnection corresponding to urlString
     */
    public static HttpURLConnection getConnection(String urlString) throws IOException {
        if (isAndroid7) {
            if (urlString.contains("https")) {
                // Use HTTP instead of HTTPS.
                urlString = urlString.replace("https", "http");
            }

            return (HttpURLConnection) new URL(urlString).openConnection();
        }

        URL url = new URL(urlString);
        HttpURLConnection connection;
        if (urlString.contains("https")) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        return connection;
    }
}
