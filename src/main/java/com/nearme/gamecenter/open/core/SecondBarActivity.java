/*
 * Base of the screens with the second title bar (layout activity_secondary_top_bar): back,
 * title, refresh and the number of running downloads. It reads the page extras (package_name, url,
 * title) and gives pages the "android" bridge, whose photoChoice action takes a photo for the
 * page's callback (request 1001) and closePage closes the screen.
 */
package com.nearme.gamecenter.open.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nearme.gamecenter.download.DownloadManager;
import com.nearme.gamecenter.open.core.model.Game;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.model.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondBarActivity extends BaseActivity {

	/**
	 * Taken from the download_service after super.onCreate has set mGCInternal.
	 */
	protected DownloadManager mDownloadManager;
	protected String mPackageName;
	protected String mUrl;
	protected String mTitle;
	/**
	 * The params text of the last photoChoice action, kept for the result of request 1001.
	 */
	protected String mTempCallbackJS;

	private TextView mTitleText;
	private TextView mDownloadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = (DownloadManager) mGCInternal.getService("download_service");
	}

	/**
	 * Must run after the content view holding these ids is set and before setSecondBarTitleText or
	 * showDownloadingCount, which use the views found here.
	 */
	protected void initSecondBarView() {
		mTitleText = (TextView) findViewById(GetResource.getIdResource("second_bar_title"));
		mDownloadCount = (TextView) findViewById(GetResource.getIdResource("second_bar_download_count"));
		findViewById(GetResource.getIdResource("second_bar_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(GetResource.getIdResource("second_bar_refresh")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}

	protected void setSecondBarTitleText(String title) {
		mTitleText.setText(title);
	}

	/**
	 * Does nothing here; screens with something to reload override it.
	 */
	protected void onRefresh() {
	}

	/**
	 * Absent extras leave the fields null; WebActivity calls this and then rewrites mUrl.
	 */
	protected void initIntent() {
		Intent it = getIntent();
		mPackageName = it.getStringExtra("package_name");
		mUrl = it.getStringExtra("url");
		mTitle = it.getStringExtra("title");
	}

	protected AccessToken getAccessToken() {
		// Null when no account is logged in.
		return mAccountManager.isLogin() ? mAccountManager.getCurrentLoginAccount().getAccessToken() : null;
	}

	protected void showDownloadingCount(int count) {
		// A count of zero or less hides the badge; the text is set either way.
		mDownloadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		mDownloadCount.setText(String.valueOf(count));
	}

	protected Object getNMActionHandler() {
		// The handler gets a null token when nobody is logged in.
		String token = mAccountManager.isLogin() ? mAccountManager.getCurrentLoginAccount().getTokenKey() : null;
		return new NMActionHandler(this, new NMActionHandler.Action() {
			@Override
			public void onAction(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					// The key is read as spelled here; bad JSON, a missing key or missing params
					// are swallowed by the catch, and names other than the two below are ignored.
					String name = obj.getString("aciontName");
					if (name.equals("photoChoice")) {
						mTempCallbackJS = obj.getString("params");
						// The camera's result comes to onActivityResult with request code 1001.
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1001);
					} else if (name.equals("closePage")) {
						finish();
					}
				} catch (Exception e) {
				}
			}
		}, token).buildClassName(WebViewBarActivity.class.getCanonicalName(),
				ActiveDetailActivity.class.getCanonicalName());
	}

	/**
	 * The bitmap as JPEG in Base64 on one line, to be passed into a page script.
	 */
	protected String getBitmapStrBase64(Bitmap bitmap) {
		return com.nearme.oauth.util.Util.getBitmapStrBase64(bitmap).replace("\n", "");
	}

	/**
	 * The games of a reply {"games":[{"id":..,"name":..,"iconUrl":..,"size":..,"downloadUrl":..,
	 * "versionCode":..,"packageName":..}, ...]}.
	 */
	protected List<Game> parseGames(JSONObject obj) throws JSONException {
		List<Game> games = new ArrayList<Game>();
		// Throws JSONException if games is missing or an element is not an object.
		JSONArray array = obj.getJSONArray("games");
		for (int i = 0; i < array.length(); i++) {
			JSONObject g = array.getJSONObject(i);
			Game game = new Game();
			// A missing id becomes -1, other missing numbers 0 and missing texts empty.
			game.id = g.optInt("id", -1);
			game.name = g.optString("name");
			game.iconUrl = g.optString("iconUrl");
			game.size = g.optInt("size");
			game.downloadUrl = g.optString("downloadUrl");
			game.versionCode = g.optInt("versionCode");
			game.packageName = g.optString("packageName");
			// Games without a package name are dropped, since downloads are keyed by it; e.g.
			// three entries, one lacking packageName, give a list of two.
			if (!TextUtils.isEmpty(game.packageName)) {
				games.add(game);
			}
		}
		return games;
	}
}
