/*
 * Runs one HTTP request on its own thread and passes the response body, as a string, to a
 * Callback. run builds a DefaultHttpClient from params with 30-second socket and connect timeouts,
 * and adds the system default proxy when the active network is mobile. It then executes the
 * request and shuts the client's connection manager down afterwards. Exceptions from executing the
 * request or reading the body go to handException. Callers start it with start(), so the request
 * leaves the caller's thread.
 */
package com.nearme.gamecenter.open.core.util;

import android.content.Context;
import android.net.Proxy;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WorkThread extends Thread{
	private static final String TAG = "WorkThread";
	
	private Context mContext;
	private HttpUriRequest mHttpUriRequest;
	
	/**
	 * A boxed Integer of 30000 ms, because setParameter takes an Object; the same value serves
	 * both the socket and the connect timeout.
	 */
	private Object OPPO_DEFAUTL_CONNECTION_TIME_OUT = 30*1000;
	/**
	 * Never changed in this class, so the finally block in run always shuts the connection manager
	 * down and each client serves one request.
	 */
	private boolean isNeedCloseCCMAfterConnect = true;
	private Callback mCallback;
	
	public WorkThread(HttpUriRequest httpUriRequest, Callback callback, Context context) {
		mHttpUriRequest = httpUriRequest;
		mContext = context;
		mCallback = callback;
	}
	
	/**
	 * Registers http on port 80 and https on port 443 with a thread-safe connection manager built
	 * on empty params.
	 */
	private final ClientConnectionManager makeCCM() {
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http",      PlainSocketFactory.getSocketFactory(), 80));
		sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
		return new ThreadSafeClientConnManager(
                new BasicHttpParams(), sr);
	}
	
	private HttpParams getDefaultHttpParams() {
		BasicHttpParams params = new BasicHttpParams();
		// set connection timeout
		params.setParameter(HttpConnectionParams.SO_TIMEOUT, OPPO_DEFAUTL_CONNECTION_TIME_OUT);
		params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, OPPO_DEFAUTL_CONNECTION_TIME_OUT);
		
        // when mobile is active, set up http proxy
        if (Util.isMobileActive(mContext)) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            // Proxy.getDefaultHost returns null when no proxy is configured, and the request then
            // goes out directly.
            if (proxyHost != null) {
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Util.dout(TAG, "client use proxy: " + proxyHost + ":" + proxyPort);

            }
        }
        
        return params;
		
	}
	
	@Override
	public void run() {
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(getDefaultHttpParams());
		
		try{
			HttpResponse httpResponse = defaultHttpClient.execute(mHttpUriRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			String body = EntityUtils.toString(httpEntity);
			// Runs on this worker thread, not the UI thread, so a callback that touches views has
			// to post back to the main thread itself.
			mCallback.onSuccess(body);
		} catch(Exception e){
			handException(e);
		}finally{
			if(isNeedCloseCCMAfterConnect && defaultHttpClient != null){
				ClientConnectionManager ccm = defaultHttpClient.getConnectionManager();
				if (ccm != null) {
					ccm.shutdown();
				}
			}
		}
	}
	
	private void handException(Exception e) {
		mCallback.onFailure(e);
	}
	
	/**
	 * onSuccess receives the body decoded by EntityUtils, using the entity's charset or ISO-8859-1
	 * when none is given.
	 */
	public static abstract class Callback {
	    public abstract void onSuccess(String response);

	    public abstract void onFailure(Exception e);
	}
	
}
