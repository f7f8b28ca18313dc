/*
 * Hosts one WebView over the game activity inside a FrameLayout and reports soft keyboard
 * visibility back to a named Unity game object. Callers reach it through the lazily created
 * singleton returned by Instance. Init must run first, because LoadURL, SetMargins, SetVisibility,
 * OnResume and Destroy act only while mWebView is set. Each method posts its WebView work to the
 * UI thread with runOnUiThread, so it returns before that work has happened.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.WebView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.unity3d.player.UnityPlayer;

public class WebViewPlugin 
{
	private WebView mWebView;
	/**
	 * Static, so one container outlives Init calls and instances; Init builds a new one only when
	 * none exists or the activity has changed.
	 */
	private static FrameLayout layout = null;
	/**
	 * Kept so that a later Init or Destroy can unregister the exact listener object it added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	private static WebViewPlugin _instance;
	/**
	 * Created on first call and never reset, so every caller shares the same WebView and listener
	 * state.
	 */
	public static  WebViewPlugin Instance()
	{
		if(_instance == null)
		{
			_instance = new WebViewPlugin();
		}
		return _instance;
	}
	
	
	
	/**
	 * gameObjectName is the Unity object that receives both the keyboard messages and the calls
	 * forwarded from page JavaScript.
	 */
	public void Init(final String gameObjectName)
	{
		Debug.LogDebug("Initialize WebView " + gameObjectName);
		final Activity activity = Util.GetGameActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mWebView  = new WebView(activity);
				// Starts GONE, so nothing is drawn until SetVisibility(true) is called.
				mWebView.setVisibility(View.GONE);
				mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                
                // A container tied to an older activity cannot be reused, so a fresh one is added
                // over the current activity's content.
                if(null == layout || layout.getContext() != activity)
                {
                	layout = new FrameLayout(activity);
                	activity.addContentView(layout, new ViewGroup.LayoutParams(
                			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	layout.setFocusable(true);
                	layout.setFocusableInTouchMode(true);
                }
                
           		layout.addView(mWebView, new FrameLayout.LayoutParams(
           				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY));
           		
           		mWebView.setWebChromeClient(new WebChromeClient());
           		// Page scripts reach the bridge as window.Unity, and its call(message) is
           		// forwarded to the game object.
           		mWebView.addJavascriptInterface(new WebViewPluginInterface(gameObjectName), "Unity");
           		
           		WebSettings webSettings = mWebView.getSettings();
    			
    			webSettings.setSupportZoom(false);
    			webSettings.setJavaScriptEnabled(true);
    			webSettings.setPluginsEnabled(true);
			}
		});
		
		// This part runs on the calling thread right away, not inside the posted runnable.
		final View rootView = activity.getWindow().getDecorView().getRootView();
		// Removing the old listener first keeps repeated Init calls from leaving several listeners
		// that each send keyboard messages.
		if(layoutListener != null)
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() 
		    {
		        Rect r = new Rect();
		        rootView.getWindowVisibleDisplayFrame(r);

		        Display display = activity.getWindowManager().getDefaultDisplay();
		        int screenHeight = display.getHeight();
		                
		        // The soft keyboard counts as shown when it hides more than a third of the screen
		        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
		        // The difference is the root height minus the visible frame height, compared
		        // against a third of the screen height using integer division. For example, with a
		        // 1080 px root, a 600 px visible frame and a 1080 px screen, 480 > 360, so "true"
		        // is sent.
		        if (heightDiff > screenHeight/3) 
		        { 
		        	UnityPlayer.UnitySendMessage(gameObjectName, "SetKeyboardVisible", "true");
		        }
		        else 
		        {
		        	UnityPlayer.UnitySendMessage(gameObjectName, "SetKeyboardVisible", "false");

		        }
		     }
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	public void Destroy()
	{
		Debug.LogDebug("Destroy WebView ");
		final Activity activity = Util.GetGameActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(mWebView != null) 
				{
					SetVisibility(false);
	           		layout.removeView(mWebView);
	           		mWebView.destroy();
	           		mWebView = null;
	           		// Unregisters the keyboard listener, and the following line clears the field
	           		// so a later Init starts without an old listener to remove.
	           		activity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	           		layoutListener = null;
           		}
			}
		});
	}
	
	public void OnResume() {
		final Activity activity = Util.GetGameActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(mWebView!=null){
					// Scrolls the content by 2 px, the same nudge applied after each page finishes
					// loading.
					mWebView.scrollBy(0, 2);
				}
			}
		});
	}
	
	public void LoadURL(final String url)
	{
		final Activity activity = Util.GetGameActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(mWebView == null)
					return;
				mWebView.loadUrl(url);
				// A new client is set on every LoadURL call and replaces the previous one.
				mWebView.setWebViewClient(new WebViewClient() 
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) 
					{
		                // Returning true stops the WebView from following navigation itself, and
		                // this override loads nothing, so links followed inside the page leave the
		                // current page in place.
		                return true;
		            }
					
					@Override
					public void onPageFinished(WebView view, String url) 
					{
						super.onPageFinished(view, url);
						Debug.LogWarning("onPageFinished " + url);
						// Checks the field again because Destroy may have cleared it by the time
						// the page finishes.
						if(mWebView!=null)mWebView.scrollBy(0, 2);
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) 
					{
						super.onPageStarted(view, url, favicon);
						Debug.LogWarning("onPageStarted " + url);
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
					{
						super.onReceivedError(view, errorCode, description, failingUrl);
						Debug.LogWarning("onReceivedError  " + errorCode + "  " + description);
					}
				});					
			}
		});
	}
	
	public void SetMargins(final int left, final int top, final int right, final int bottom) 
	{
			// Built on the calling thread. Width and height stay WRAP_CONTENT, and the margins
			// offset the WebView within the container in pixels.
			final FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams (
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
			params.setMargins(left, top, right, bottom);
			final Activity activity = Util.GetGameActivity();
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					if(mWebView != null)
		           		mWebView.setLayoutParams(params);
				}
			});	
	}
	
	public void SetVisibility(final boolean visible)
	{
		Debug.LogDebug("SetVisibility = " + visible);
		
		final Activity activity = Util.GetGameActivity();
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(mWebView != null) 
				{
					if(visible)
					{
						mWebView.setVisibility(View.VISIBLE);
						// Focuses the container first and then the WebView, so the WebView ends up
						// holding focus.
						layout.requestFocus();
						mWebView.requestFocus();
						// Requests a redraw both immediately and through the UI message queue.
						mWebView.invalidate();
		                mWebView.postInvalidate();
					}else{
						mWebView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
