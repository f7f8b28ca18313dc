/*
 * Chrome client of the game-center pages: a page's file input opens a picker (request 16), and
 * the screen hands the picked file back through notifyFileResult.
 */
package com.nearme.gamecenter.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class NMChromeClient extends WebChromeClient {

	public static final int REQUEST_FILE = 16;

	private ValueCallback<Uri[]> mFileCallback;

	public NMChromeClient() {
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if (NMActionHandler.mContext == null) {
			return false;
		}
		mFileCallback = filePathCallback;
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.addCategory(Intent.CATEGORY_OPENABLE);
		it.setType("*/*");
		NMActionHandler.mContext.startActivityForResult(it, REQUEST_FILE);
		return true;
	}

	/**
	 * The picked file, or null when nothing was picked.
	 */
	public void notifyFileResult(Uri uri) {
		if (mFileCallback != null) {
			mFileCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			mFileCallback = null;
		}
	}
}
