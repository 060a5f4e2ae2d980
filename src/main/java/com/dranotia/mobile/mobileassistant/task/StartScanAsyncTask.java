package com.dranotia.mobile.mobileassistant.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.listener.ScanResultsListener;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Asynchronous start of scan on printer, using POST method.
 * This is the scan directory, once complete, call the results directory next.
 *
 * The doInBackground() function runs on a background thread.
 * The onPostExecute() runs on the main UI thread.
 */
public class StartScanAsyncTask extends AsyncTask<String, Void, String>
{
    private static final String DEBUG_TAG = "START_SCAN_ASYNC_TASK";

    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    @VisibleForTesting
    public Context context;
    @VisibleForTesting
    public ScanResultsListener resultsListener;
    /**
     * Kept so that onPostExecute can append the scan id to it for the results request.
     */
    private String printerURL;

    public StartScanAsyncTask(Context _context, ScanResultsListener listener)
    {
        context = _context;
        resultsListener = listener;
    }

    /**
     * Runs on a background (non-UI) thread. Network call.
     */
    @Override
    protected String doInBackground(String... url)
    {
        HttpURLConnection conn = null;

        try
        {
            // call scan directory on the printer, and start the scan
            printerURL = url[0];
            conn = SSLHelper.getConnection(printerURL);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("POST");
            // No body is sent, and the POST alone starts the scan.
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");

            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only 201 Created counts as success, and the new scan is found through its Location
            // header.
            if (responseCode == HttpURLConnection.HTTP_CREATED)
            {
                // A Location of "/scan/42" yields the scan id "42". That id is appended directly to
                // printerURL, so printerURL must already end with whatever separator the results
                // path needs.
                String location = conn.getHeaderField("Location");
                Log.d(DEBUG_TAG, "Scan successfully started, location: " + location);
                // last path segment of the location identifies the scan results
                return location.substring(location.lastIndexOf('/') + 1);
            }
            else
            {
                Log.d(DEBUG_TAG, "Error starting scan, response code: " + conn.getResponseCode());
                return null;
            }
        }
        catch (IOException e)
        {
            Log.d(DEBUG_TAG, "Error starting scan", e);
            return null;
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Runs on the UI thread after the doInBackground() method completes.
     */
    @Override
    protected void onPostExecute(String result)
    {
        if(result == null)
        {
            Toast.makeText(context, R.string.refresh_results_error, Toast.LENGTH_LONG).show();
            resultsListener.failedToFetch();
        }
        else
        {
            // call results directory on printer
            final Timer t = new Timer();
            // The results fetch starts 7 seconds after the scan is created, giving the printer
            // time to produce results.
            t.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    new ScanResultsAsyncTask(context, resultsListener).execute(printerURL+result);
                    // The timer has done its one job, so its thread is stopped.
                    t.cancel();
                }
            }, 7_000);
        }
    }

}
