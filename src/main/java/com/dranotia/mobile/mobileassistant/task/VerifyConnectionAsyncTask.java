/*
 * Polls a status URL with GET requests until a reply body contains "completed" or a 20-second
 * timer sets timedOut, then publishes the outcome. The timer thread and the polling loop share
 * only the volatile timedOut flag. On the UI thread the result clears
 * ReceiverActivity.connectingToNetwork, sets SettingsHelper.networkStatus to connected or failed,
 * and broadcasts PrinterInformationActivity.WIFI_INTENT through AnalyticsManager.currentContext.
 */
package com.dranotia.mobile.mobileassistant.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dranotia.mobile.mobileassistant.PrinterInformationActivity;
import com.dranotia.mobile.mobileassistant.ReceiverActivity;
import com.dranotia.mobile.mobileassistant.analytics.AnalyticsManager;
import com.dranotia.mobile.mobileassistant.fragment.SettingsHelper;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Asynchronous check for printer configuration status using the GET method, polling until connected or timed out.
 *
 * The doInBackground() function runs on a background thread.
 * The onPostExecute() runs on the main UI thread.
 */
public class VerifyConnectionAsyncTask extends AsyncTask<String, Void, Boolean>
{
    private static final String DEBUG_TAG = "VERIFICATION_ASYNC_TASK";

    /**
     * Each check can wait up to 20 seconds to connect and again to read, and the deadline is only
     * tested between checks, so the loop can end well after 20 seconds.
     */
    private static final int READ_TIMEOUT = 20000;
    private static final int CONNECT_TIMEOUT = 20000; // 20 secs

    /**
     * Written by the timer thread and read by the polling loop; volatile makes the write visible
     * to the loop.
     */
    private volatile boolean timedOut;

    /**
     * Runs on a background (non-UI) thread. Network call.
     */
    @Override
    protected Boolean doInBackground(String... url)
    {
        boolean connected = false;
        String actualUrl = url[0];

        timedOut = false;

        // if not connected in 20 seconds, give up
        Timer t = new Timer();
        // The timer's one task sets the flag and cancels the timer, which ends the timer thread.
        t.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                timedOut = true;
                t.cancel();
                t.purge();
            }
        }, 20_000);

        // There is no pause between checks, so checks that fail quickly are repeated back to back
        // until the deadline.
        while (!timedOut && !connected)
        {
            connected = checkStatus(actualUrl);
        }

        // Cancels the pending timeout so the timer thread stops; on a timeout the task has already
        // cancelled it.
        if(connected)
        {
            t.cancel();
            t.purge();
        }

        return connected;
    }

    /**
     * Runs on the UI thread after the doInBackground() method completes.
     */
    @Override
    protected void onPostExecute(Boolean results)
    {
        // Cleared for both outcomes, before the status and the broadcast.
        ReceiverActivity.connectingToNetwork = false;

        if(results == null || !results)
        {
            // The status is set before the broadcast so anything reacting to it sees the new
            // value.
            SettingsHelper.networkStatus = SettingsHelper.STATUS_FAILED;
        }
        else
        {
            SettingsHelper.networkStatus = SettingsHelper.STATUS_CONNECTED;
        }

        Intent intent = new Intent(PrinterInformationActivity.WIFI_INTENT);
        AnalyticsManager.currentContext.sendBroadcast(intent);
    }

    /**
     * Makes one status request and returns true only for an HTTP 200 reply whose body contains
     * "completed"; every other reply and every IOException gives false, so the loop tries again.
     */
    private boolean checkStatus(String url)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = SSLHelper.getConnection(url);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                {
                    responseStrBuilder.append(inputStr);
                }

                String message = responseStrBuilder.toString();
                // A case-sensitive substring test anywhere in the joined body, not a parse of its
                // structure.
                if(message.contains("completed"))
                {
                    Log.d(DEBUG_TAG, "Connection successfully established.");
                    return true;
                }
                else
                {
                    Log.d(DEBUG_TAG, "Connection not successful yet: " + message);
                    return false;
                }

            }
            else
            {
                Log.d(DEBUG_TAG, "Error confirming connection, response code: " + conn.getResponseCode());
                return false;
            }
        }
        catch (IOException e)
        {
            Log.d(DEBUG_TAG, "Error confirming wifi connection", e);
            return false;
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }
    }

}
