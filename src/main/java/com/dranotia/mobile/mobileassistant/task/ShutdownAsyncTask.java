package com.dranotia.mobile.mobileassistant.task;

import android.os.AsyncTask;
import android.util.Log;

import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Asynchronous stop of the printer's own access point, using POST method, once setup is done.
 *
 * The doInBackground() function runs on a background thread.
 */
public class ShutdownAsyncTask extends AsyncTask<String, Void, Void>
{
    private static final String DEBUG_TAG = "SHUTDOWN_ASYNC_TASK";

    private static final int READ_TIMEOUT = 20000;
    private static final int CONNECT_TIMEOUT = 20000; // 20 secs

    /**
     * Runs on a background (non-UI) thread. Network call.
     */
    @Override
    protected Void doInBackground(String... url)
    {
        SSLHelper.initializeSSL();
        HttpURLConnection conn = null;
        try
        {
            conn = SSLHelper.getConnection(url[0]);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.getOutputStream().close();

            Log.d(DEBUG_TAG, "Stop access point answered: " + conn.getResponseCode());
        }
        catch (IOException e)
        {
            Log.d(DEBUG_TAG, "Error stopping the access point", e);
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }
        return null;
    }
}
