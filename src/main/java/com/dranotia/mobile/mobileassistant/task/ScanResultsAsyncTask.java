/*
 * Fetches scan results from a URL with a GET request off the UI thread and parses the body into a
 * list of network models. The scan-starting task runs it seven seconds after a scan starts,
 * passing the scan URL plus the id taken from the Location header. On success the list goes to the
 * listener; on any failure the user sees a toast and the listener's failedToFetch is called.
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
 * Asynchronous fetch of scan results from printer, using GET method.
 * This is the results directory, whose results are handed to the results listener.
 *
 * The doInBackground() function runs on a background thread.
 * The onPostExecute() runs on the main UI thread.
 */
public class ScanResultsAsyncTask extends AsyncTask<String, Void, List<NetworkModel>>
{
    private static final String DEBUG_TAG = "RESULTS_ASYNC_TASK";

    /**
     * Timeouts are in milliseconds; exceeding either throws an IOException, which ends as a null
     * result.
     */
    private static final int READ_TIMEOUT = 5000;
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Used only to show the error toast.
     */
    @VisibleForTesting
    public Context context;
    @VisibleForTesting
    public ScanResultsListener resultsListener;

    public ScanResultsAsyncTask(Context _context, ScanResultsListener listener)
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
        HttpURLConnection conn = null;

        try
        {
            // call results directory on the printer
            conn = SSLHelper.getConnection(url[0]);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // The body is read line by line and joined without line breaks before it is parsed
                // as JSON.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                {
                    responseStrBuilder.append(inputStr);
                }
                // Parsing errors surface as JSONException and take the same null path as network
                // errors.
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
            Log.d(DEBUG_TAG, "Error fetching access points", e);
            return null;
        }
        finally
        {
            // conn stays null only when getConnection itself threw, so in that case there is
            // nothing to disconnect.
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
        // Null covers a non-200 code, an I/O error and a parse error alike.
        if(results == null)
        {
            Toast.makeText(context, R.string.refresh_results_error, Toast.LENGTH_LONG).show();
            // Called after the toast, so the listener learns of the failure on the UI thread.
            resultsListener.failedToFetch();
        }
        else
        {
            resultsListener.onResultsAvailable(results);
        }
    }
}
