/*
 * Shows a web page inside a dialog that touches outside cannot close, with a full-screen
 * loading/error overlay and a JavaScript bridge. onCreate connects the WebView to an
 * NMActionHandler exposed to scripts as "android", plus chrome and web view clients and a
 * FullLoader. It then loads the ad page, passing login info derived from the token and an
 * Ext-System string as query parameters. Tapping the loader's error hint clears the client's error
 * state and reloads the page.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nearme.gamecenter.open.core.ActiveDetailActivity;
import com.nearme.gamecenter.open.core.WebViewBarActivity;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.oauth.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends BaseDialog {

	/**
	 * Stays empty when the one-argument constructor is used; it is passed both to the action
	 * handler and into the loaded URL.
	 */
	private String token = "";

	public WebViewDialog(Context context) {
		super(context, GetResource.getStyleResource("nmgc_common_dialog"));
	}
	
	public WebViewDialog(Context context,String token) {
        super(context, GetResource.getStyleResource("nmgc_common_dialog"));
        this.token = token;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("nmgc_float_webview"));

		setCanceledOnTouchOutside(false);

		final WebView mWebView = (WebView) findViewById(GetResource
				.getIdResource("nmgc_float_webview"));
		FullLoader mFullLoader = new FullLoader(
				(ViewGroup) findViewById(GetResource
						.getIdResource("inc_loading_full_root")));
		NMActionHandler mActionHandler = new NMActionHandler(null, null, token)
				.buildClassName(WebViewBarActivity.class.getCanonicalName(),
						ActiveDetailActivity.class.getCanonicalName());
		mActionHandler.setAction(new NMActionHandler.Action() {
			@Override
			public void onAction(String params) { // 其中params参数形式为：{"aciontName":"*",...}
				// json转化为对象
				try {
					JSONObject jsonObject = new JSONObject(params);
					// JSONObject.getString throws JSONException for a missing key, so a message
					// without aciontName ends in the catch below.
					if (jsonObject.getString("aciontName") != null) {

						// 这里一般是js 调用java 的一些特定方法
						if (jsonObject.getString("aciontName").equals(
								"photoChoice")) {
							String callBack = jsonObject.getString("params");
							if (TextUtils.isEmpty(callBack)) {
							} else {
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		mWebView.addJavascriptInterface(mActionHandler, "android");
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条在WebView外侧显示,不占用页面空间
		NMChromeClient mNMChromeClient = new NMChromeClient();
		mWebView.setWebChromeClient(mNMChromeClient);

		// Kept in a field so the error-hint listener below can reach it.
		mNMWebViewClient = new NMWebViewClient(mFullLoader, mWebView);
		mWebView.setWebViewClient(mNMWebViewClient);

		mFullLoader.setErrorHintOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the recorded error page and error URL before the reload starts.
				if (mNMWebViewClient != null) {
					mNMWebViewClient.setHasErrorPage(false);
					mNMWebViewClient.setTempErrorUrl("");
				}
				if (mWebView != null) {
					mWebView.reload();
				}
			}
		});
		// Query string is "?param=" followed by the token's login info, then "&Ext-System="
		// followed by the header built with ";" as separator.
		mWebView.loadUrl(URLProvider.GC_WEB_AD_URL
				+ "?param="
				+ NMActionHandler.getWebNeedLoginInfo(token)
				+ "&Ext-System="
				+ Util.getExtSystemHead(getContext(),
						";"));
	}

	private NMWebViewClient mNMWebViewClient = null;
}
