/*
 * One HTTP GET in the background. The reply body goes to the listener's onResponse on the main
 * thread, a cancel to onCancelled, and a failed or timed-out connection to onTimeOut.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Http;

import android.content.Context;
import android.os.AsyncTask;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An AsyncTask runs only once, so each request needs a new SdkHttpTask; a second doGet on the same
 * task makes execute throw IllegalStateException.
 */
public class SdkHttpTask extends AsyncTask<String, Void, String>
{
    private static final int TIMEOUT = 20000;

    private SdkHttpListener mListener;

    /**
     * The context is not kept.
     */
    public SdkHttpTask(Context context)
    {
    }

    public void doGet(SdkHttpListener listener, String url)
    {
        // The listener is stored before execute, so it is in place when the callbacks run on the
        // main thread.
        mListener = listener;
        execute(url);
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getInputStream throws for an HTTP error status, so such replies also end in
            // onTimeOut.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1;)
            {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole body is decoded as UTF-8; an empty body gives "", which still goes to
            // onResponse.
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            Debug.LogError("SdkHttpTask " + params[0] + " " + e);
            // null is the only failure signal, so onPostExecute reports any IOException, timeout
            // or not, as onTimeOut.
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response)
    {
        if (response == null)
        {
            mListener.onTimeOut();
        }
        else
        {
            mListener.onResponse(response);
        }
    }

    @Override
    protected void onCancelled()
    {
        // After a cancel, AsyncTask skips onPostExecute, so the listener gets only onCancelled.
        mListener.onCancelled();
    }
}
