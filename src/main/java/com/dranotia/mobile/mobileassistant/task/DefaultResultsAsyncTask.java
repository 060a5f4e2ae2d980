/*
 * Fetches a list of network models from a printer URL with a GET request off the UI thread, then
 * either passes the list to the listener or falls back to starting a new scan. The URL given to
 * execute is kept in printerURL because onPostExecute needs it to build the scan URL. A non-200
 * response, an I/O error or a JSON parse error all become a null result, and null is what selects
 * the fallback.
 */
package com.dranotia.mobile.mobileassistant.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.R;
import com.dranotia.mobile.mobileassistant.listener.ScanResultsListener;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;

/**
 * Asynchronous fetch of default results from printer using GET.
 * The doInBackground() function runs on a background thread.
 * The onPostExecute() runs on the main UI thread.
 */
public class DefaultResultsAsyncTask extends AsyncTask<String, Void, List<NetworkModel>>
{
    private static final String DEBUG_TAG = "DEFAULT_RESULTS_TASK";

    /**
     * Both timeouts are in milliseconds; a connect or read that runs past 5 seconds throws an
     * IOException and so ends in the null result.
     */
    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    @VisibleForTesting
    public Context context;
    @VisibleForTesting
    public ScanResultsListener resultsListener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
     */
    @VisibleForTesting
    public String printerURL;

    public DefaultResultsAsyncTask(Context _context, ScanResultsListener listener)
    {
        context = _context;
        resultsListener = listener;
    }

    /**
     * Runs on a background (non-UI) thread. Network call.
     */
    @Override
    protected List<NetworkModel> doInBackground(String... url)
    {
        // Only the first execute argument is used; calling execute with none throws here, before
        // the try block.
        printerURL = url[0];

        HttpURLConnection conn = null;

        try
        {
            conn = SSLHelper.getConnection(printerURL);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // Lines are joined with no separator, so the JSON text reaches fromJson without
                // its line breaks.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                {
                    responseStrBuilder.append(inputStr);
                }
                // A JSONException from parsing is caught below, and finally still disconnects
                // after this return.
                return NetworkModel.fromJson(responseStrBuilder.toString());
            }
            else
            {
                Log.d(DEBUG_TAG, "Error fetching access points, return code: " + conn.getResponseCode());
                return null;
            }
        }
        catch (IOException | JSONException e)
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
    protected void onPostExecute(List<NetworkModel> results)
    {
        // Null means either a non-200 response or a caught exception; both cases are handled the
        // same way.
        if(results == null)
        {
            Toast.makeText(context, R.string.default_results_error, Toast.LENGTH_LONG).show();
            // The scan URL is everything before the last "999": for "a/b/999" the scan task gets
            // "a/b/", posts to it and later fetches results from that prefix plus the scan id. A
            // URL without "999" gives a lastIndexOf of -1, and substring then throws.
            new StartScanAsyncTask(context, resultsListener).execute(printerURL.substring(0, printerURL.lastIndexOf("999")));
        }
        else
        {
            resultsListener.onResultsAvailable(results);
        }
    }

}
