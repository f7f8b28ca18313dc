/*
 * Shows a game-center web page (extras url and title) under the second title bar, with the
 * "android" bridge; refresh reloads it.
 */
package com.nearme.gamecenter.open.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;

public class WebViewBarActivity extends SecondBarActivity {

	protected WebView mWebView;
	private NMWebViewClient mNMWebViewClient;
	private NMChromeClient mNMChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("activity_webview_bar"));
		initSecondBarView();
		// setContentView must run first, because every findViewById below looks for its view in
		// this layout.
		initIntent();
		FullLoader fullLoader = new FullLoader((ViewGroup) findViewById(GetResource.getIdResource("inc_loading_full_root")));
		mWebView = (WebView) findViewById(GetResource.getIdResource("webview_bar_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// This is a static field, so the handler holds whichever activity assigned it last, not
		// one per instance.
		NMActionHandler.mContext = this;
		// The client is kept in a field so that onRefresh can reset its error state before
		// reloading.
		mNMWebViewClient = new NMWebViewClient(fullLoader, mWebView);
		mWebView.setWebViewClient(mNMWebViewClient);
		mNMChromeClient = new NMChromeClient();
		mWebView.setWebChromeClient(mNMChromeClient);
		// Pages reach the handler from JavaScript as window.android. That only works because
		// JavaScript was enabled above.
		mWebView.addJavascriptInterface(getNMActionHandler(), "android");
		// Tapping the loader's error hint retries the page in the same way as a refresh.
		fullLoader.setErrorHintOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		// When no title is given, the bar keeps its layout text. When no URL is given, nothing is
		// loaded.
		if (mTitle != null) {
			setSecondBarTitleText(mTitle);
		}
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	protected void onRefresh() {
		// The client's error flag and remembered error URL are cleared before the current page is
		// reloaded.
		mNMWebViewClient.setHasErrorPage(false);
		mNMWebViewClient.setTempErrorUrl("");
		mWebView.reload();
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first. The activity only handles back itself once the web
		// view has no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the file chooser request is handled. A result other than RESULT_OK, or null data,
		// reaches the chrome client as a null Uri.
		if (requestCode == NMChromeClient.REQUEST_FILE) {
			mNMChromeClient.notifyFileResult(data != null && resultCode == RESULT_OK ? data.getData() : null);
		}
	}
}
