/*
 * Sets a device's date and time with two form POSTs to the same URL, run one after the other off
 * the UI thread. The first sends EnableNtp set to "0"; only if that gets HTTP 200 does the second
 * send the date and time taken from SettingsHelper.formattedDate and formattedTime. The result is
 * true only when both replies are 200, and the listener gets timeSentSuccessfully or
 * bundleSendFailed. When HomeActivity.isTesting is set, nothing is sent and failure is reported.
 */
package com.dranotia.mobile.mobileassistant.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.HomeActivity;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.listener.BundleResultsListener;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asynchronous sending of time/date configuration using POST method.
 *
 * The doInBackground() function runs on a background thread.
 * The onPostExecute() runs on the main UI thread.
 */
public class SendTimeAsyncTask extends AsyncTask<String, Void, Boolean>
{
    private static final String DEBUG_TAG = "SEND_TIME_ASYNC_TASK";

    private static final int READ_TIMEOUT = 20000;
    private static final int CONNECT_TIMEOUT = 20000; // 20 secs

    @VisibleForTesting
    public BundleResultsListener resultsListener;

    // form data to disable NTP
    private static final String formDataHeader1 = "data=";
    /**
     * After formatting with "0" and URL-encoding, the first body becomes
     * data=%7B%22EnableNtp%22%3A%220%22%7D&c=NetworkTimeProtocol&lang=en; only the JSON part is
     * encoded, so the appended & and = stay form separators.
     */
    private static final String ntpValue1 = "{\"EnableNtp\":\"%s\"}";
    private static final String ntpData2 = "&c=NetworkTimeProtocol";
    private static final String formData3 = "&lang=en";

    // form data to set time/date
    private static final String formDataValue1 = "{\"SetDateTime\":\"%s\"}";
    private static final String formData2 = "&c=DateAndTimePanel";

    public SendTimeAsyncTask(BundleResultsListener listener)
    {
        resultsListener = listener;
    }

    /**
     * Runs on a background (non-UI) thread. Network call.
     */
    @Override
    protected Boolean doInBackground(String... url)
    {
        Boolean ok = false;

        if (HomeActivity.isTesting)
        {
            return ok;
        }

        HttpURLConnection conn = null;
        try
        {
            // 1. disable NTP
            conn = SSLHelper.getConnection(url[0]);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");
            // The body is sent as URL-encoded form data, which matches the encoding done below.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            String currentNtp = "0";
            String ntpData = formDataHeader1 + URLEncoder.encode(String.format(ntpValue1, currentNtp), "UTF-8") + ntpData2 + formData3;
            OutputStream out = conn.getOutputStream();
            // Writing the body needs the output stream, which opens the connection; the
            // setDoOutput call above is required for that.
            out.write(ntpData.getBytes("UTF-8"));

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                Log.d(DEBUG_TAG, "Successfully disabled NTP, setting date and time.");
            }
            else
            {
                Log.d(DEBUG_TAG, "Error disabling NTP: " + conn.getResponseCode());
                // Returning here skips the date and time request; finally still disconnects this
                // first connection.
                return false;
            }

            // 2. set time and date
            conn.disconnect();
            // A fresh connection is needed, as each HttpURLConnection object carries one request.
            conn = SSLHelper.getConnection(url[0]);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            // Reads the shared SettingsHelper values at this moment, so they must be set before
            // the task runs.
            String formData = formDataHeader1 + URLEncoder.encode(String.format(formDataValue1, SettingsHelper.formattedDate + " " + SettingsHelper.formattedTime), "UTF-8") + formData2 + formData3;
            OutputStream out2 = conn.getOutputStream();
            out2.write(formData.getBytes("UTF-8"));

            conn.connect();
            responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                Log.d(DEBUG_TAG, "Successfully set date and time.");
                ok = true;
            }
            else
            {
                Log.d(DEBUG_TAG, "Error sending date and time: " + conn.getResponseCode());
                ok = false;
            }
        }
        catch (IOException e)
        {
            // An I/O error in either step ends here with false.
            Log.d(DEBUG_TAG, "Error sending date and time", e);
            ok = false;
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }

        return ok;
    }

    /**
     * Runs on the UI thread after the doInBackground() method completes.
     */
    @Override
    protected void onPostExecute(Boolean results)
    {
        // False covers the testing short-cut, a failed NTP step and a failed date step;
        // doInBackground never returns null.
        if(results == null || !results)
        {
            resultsListener.bundleSendFailed();
            return;
        }

        resultsListener.timeSentSuccessfully();
    }

}
