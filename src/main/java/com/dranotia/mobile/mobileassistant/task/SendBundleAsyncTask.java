/*
 * Uploads the bytes of a caller-supplied input stream as the body of a POST request and reports
 * the outcome to a listener on the UI thread. Success means an HTTP 200 reply; any other code or
 * an I/O error counts as failure. The network model is not sent; it is only handed back to the
 * listener on success. When HomeActivity.isTesting is set, no request is made and the listener is
 * told the send failed.
 */
package com.dranotia.mobile.mobileassistant.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.dranotia.mobile.mobileassistant.HomeActivity;
import com.dranotia.mobile.mobileassistant.listener.BundleResultsListener;
import com.dranotia.mobile.mobileassistant.model.NetworkModel;
import com.dranotia.mobile.mobileassistant.security.SSLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Asynchronous sending of VCC bundle using POST method.
 *
 * The doInBackground() function runs on a background thread.
 * The onPostExecute() runs on the main UI thread.
 */
public class SendBundleAsyncTask extends AsyncTask<String, Void, Boolean>
{
    private static final String DEBUG_TAG = "SEND_BUNDLE_ASYNC_TASK";

    private static final int READ_TIMEOUT = 20000;
    private static final int CONNECT_TIMEOUT = 20000; // 20 secs

    /**
     * Read from its current position to the end and then closed by this task, except in the
     * testing short-cut below.
     */
    @VisibleForTesting
    public InputStream in;
    @VisibleForTesting
    public BundleResultsListener resultsListener;
    @VisibleForTesting
    public NetworkModel networkModel;

    public SendBundleAsyncTask(InputStream _in, BundleResultsListener listener, NetworkModel network)
    {
        in = _in;
        resultsListener = listener;
        networkModel = network;
    }

    /**
     * Runs on a background (non-UI) thread. Network call.
     */
    @Override
    protected Boolean doInBackground(String... url)
    {
        Boolean ok = false;

        // This return comes before the try block, so the input stream is not closed in this case.
        if (HomeActivity.isTesting)
        {
            return ok;
        }

        HttpURLConnection conn = null;
        try
        {
            conn = SSLHelper.getConnection(url[0]);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is called, or that call throws.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");

            // Getting the output stream opens the connection, so the later connect() call has no
            // further effect.
            OutputStream out = conn.getOutputStream();

            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }

            conn.connect();
            // The reply code is read only after the whole body has been written.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                Log.d(DEBUG_TAG, "Successfully sent VCC bundle, starting timer to verify connection.");
                ok = true;
            }
            else
            {
                Log.d(DEBUG_TAG, "Error sending VCC bundle: " + conn.getResponseCode());
                ok = false;
            }
        }
        catch (IOException e)
        {
            Log.d(DEBUG_TAG, "Error sending zip file", e);
            ok = false;
        }
        finally
        {
            // This task closes the caller's stream after copying, or after a failure, so the
            // stream cannot be read again afterwards.
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                Log.d(DEBUG_TAG, "Error closing zip file", e);
            }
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
        // doInBackground never returns null here, so this branch is reached by false from the test
        // short-cut, a non-200 reply or an I/O error.
        if(results == null || !results)
        {
            resultsListener.bundleSendFailed();
            return;
        }

        resultsListener.bundleSentSuccessfully(networkModel);
    }

}
