/*
 * The bridge the game-center pages call as "android": doAction hands a page's action JSON, such
 * as {"aciontName":"closePage"}, to the Action; openWebPage and openGameDetail open a page or a
 * game's detail in the screens named by buildClassName.
 */
package com.nearme.gamecenter.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.net.URLEncoder;

public class NMActionHandler {

	public static String APP_KEY;

	public static String VERSION_CODE;

	/**
	 * The activity pages are opened from when the handler was given none.
	 */
	public static Activity mContext;

	public interface Action {
		void onAction(String json);
	}

	private Activity mActivity;
	private String mWebViewBarClass;
	private String mActiveDetailClass;
	private Action mAction;

	public NMActionHandler(Activity activity, Action action, String token) {
		mActivity = activity;
		mAction = action;
	}

	public NMActionHandler buildClassName(String webViewBarActivityClass, String activeDetailActivityClass) {
		mWebViewBarClass = webViewBarActivityClass;
		mActiveDetailClass = activeDetailActivityClass;
		return this;
	}

	public void setAction(Action action) {
		mAction = action;
	}

	public static void setCurrentContext(Activity activity) {
		mContext = activity;
	}

	/**
	 * The login info the pages take as their "param": token, app key and SDK version, URL-encoded.
	 */
	public static String getWebNeedLoginInfo(String token) {
		try {
			return URLEncoder.encode("oauth_token=" + token + "&appKey=" + APP_KEY + "&sdkVersion=" + VERSION_CODE,
					"UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@JavascriptInterface
	public void doAction(String json) {
		if (mAction != null) {
			mAction.onAction(json);
		}
	}

	@JavascriptInterface
	public void openWebPage(String url, String title) {
		Intent it = new Intent();
		it.setClassName(activity(), mWebViewBarClass);
		it.putExtra("url", url);
		it.putExtra("title", title);
		activity().startActivity(it);
	}

	@JavascriptInterface
	public void openGameDetail(String packageName, String url, String title) {
		Intent it = new Intent();
		it.setClassName(activity(), mActiveDetailClass);
		it.putExtra("package_name", packageName);
		it.putExtra("url", url);
		it.putExtra("title", title);
		activity().startActivity(it);
	}

	private Activity activity() {
		return mActivity != null ? mActivity : mContext;
	}
}
