/*
 * Web view client of the game-center pages: keeps links in the web view and drives the page's
 * FullLoader, showing the error hint when the page failed to load.
 */
package com.nearme.gamecenter.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nearme.gamecenter.open.core.model.FullLoader;

public class NMWebViewClient extends WebViewClient {

	private FullLoader mFullLoader;
	private WebView mWebView;
	/**
	 * Set by onReceivedError and cleared only through setHasErrorPage(false); while true, a
	 * starting page shows no loading and a finished page shows the error hint instead of
	 * dismissing the loader.
	 */
	private boolean mHasErrorPage = false;
	/**
	 * Address of the page that failed last, set by onReceivedError or setTempErrorUrl.
	 */
	private String mTempErrorUrl = "";

	public NMWebViewClient(FullLoader fullLoader, WebView webView) {
		mFullLoader = fullLoader;
		mWebView = webView;
	}

	public void setHasErrorPage(boolean hasErrorPage) {
		mHasErrorPage = hasErrorPage;
	}

	public void setTempErrorUrl(String url) {
		mTempErrorUrl = url;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading each link in the same web view and returning true keeps navigation inside these
		// pages.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (!mHasErrorPage) {
			mFullLoader.showLoading();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// onPageFinished still runs after a failed load, so the flag keeps the error hint from
		// being replaced by a dismissed loader.
		if (mHasErrorPage) {
			mFullLoader.showErrorHint();
		} else {
			mFullLoader.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mHasErrorPage = true;
		mTempErrorUrl = failingUrl;
		// Stopping the load first keeps the failed page from going on loading behind the error
		// hint.
		mWebView.stopLoading();
		mFullLoader.showErrorHint();
	}
}
