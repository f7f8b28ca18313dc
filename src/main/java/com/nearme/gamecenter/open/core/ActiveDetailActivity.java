/*
 * Shows an activity's web page together with a bottom bar for one game, which offers a download
 * control. onCreate builds the views, reads the intent and then loads data; setUpViews must run
 * first because initData and the loaders use its views. tryGetGameInfo fetches the game on an
 * executor thread and reports back through a Handler. On success insertBottomInfo fills the bar
 * and attaches a RankDownloadStatusHolder. The download listener registered in onCreate updates
 * that holder for this package only, and it is removed again in onDestroy.
 */
package com.nearme.gamecenter.open.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.download.DownloadInterface;
import com.nearme.gamecenter.download.DownloadManager;
import com.nearme.gamecenter.download.SimpleDownloadManager;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.model.FullLoader;
import com.nearme.gamecenter.open.core.model.Game;
import com.nearme.gamecenter.open.core.model.RankDownloadStatusHolder;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.MessageUtil;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.gamecenter.webview.NMChromeClient;
import com.nearme.gamecenter.webview.NMWebViewClient;
import com.nearme.oauth.open.AccountAgent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ActiveDetailActivity extends SecondBarActivity {

	/**
	 * mWebLoader covers the web page area and mGameInfoLoader covers the game info area; each
	 * shows loading or error hints on its own.
	 */
	private FullLoader mWebLoader, mGameInfoLoader;

	private WebView mWebView;

	private NMWebViewClient mNMWebViewClient;
	private NMChromeClient mNMChromeClient;

	private ImageView bottomGameIcon;
	private TextView bottomGameName, bottomGameSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUpViews();

		initIntent();

		initData();

		mDownloadManager.registerListener(mDownloadInterface);
	}

	/**
	 * Set on the worker thread in tryGetGameInfo and read by the UI callbacks; it stays null until
	 * a game has been parsed, so every use checks it for null first.
	 */
	private RankDownloadStatusHolder statusDownload;

	private void initData() {
		// Without a package name, nothing is requested and even the web page is not loaded; the
		// info area shows only its error hint, and tapping it calls initData again.
		if (TextUtils.isEmpty(mPackageName)) {
			mGameInfoLoader.showErrorHint();
		} else {
			tryGetGameInfo(mPackageName);

			if (mUrl != null) {
				mWebView.loadUrl(mUrl);
			}

			if (mTitle != null) {
				setSecondBarTitleText(mTitle);
			}
		}
	}

	private void tryGetGameInfo(final String packageName) {
		mGameInfoLoader.showLoading();

		final Handler handler = MessageUtil.getCommonHandler(new MessageUtil.CommonHDCallback() {
			@Override
			public void onSuccess(Bundle data) {
				mGameInfoLoader.dismiss();
				if (statusDownload == null) {
					mGameInfoLoader.showErrorHint();
				} else {
					insertBottomInfo();
				}
			}
			@Override
			public void onFailure(Bundle data) {
				mGameInfoLoader.showErrorHint();
			}
		});

		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					String json = AccountAgent
							.getInstance()
							.requestGetMyGame(
									mContext,
									getAccessToken(),
									Configuration.SDK_VERSION_CODE,
									mAccountManager
											.getCurrentLoginAccount()
											.getUid(), packageName);

					JSONObject obj = new JSONObject(json);
					int resCode = obj.getInt("resultCode");
					// Only result code 1001 counts as success. Any other code, a JSON error, or an
					// empty list from parseGames (get(0) throws) ends in the catch or else branch
					// and sends a failure.
					if (resCode == 1001) {
						Game game = parseGames(obj).get(0);
						if(game!=null){
							statusDownload = new RankDownloadStatusHolder(
									game);
							// The current download status is resolved here on the worker thread,
							// before the UI is told, so display() starts with the right state.
							statusDownload.parseStatus(((SimpleDownloadManager)mDownloadManager));
							MessageUtil.sendOkToHandler(handler);
						}else{
							MessageUtil.sendFailToHandler(handler);
						}
					} else {
						MessageUtil.sendFailToHandler(handler);
					}
				} catch (Exception e) {
					MessageUtil.sendFailToHandler(handler);
				}
			}
		};
		mGCInternal.getExecutorService().execute(task);
	}

	@Override
	protected void onRefresh() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (statusDownload != null) {
				// The operation is chosen from the current status. In the listed states it
				// restarts or starts a download, so the game is also passed to notifyDownload;
				// other states only run the operation.
				mDownloadManager.downloadOperation(statusDownload.downloadInfo,
						statusDownload.currentStatus);
				switch (statusDownload.currentStatus) {
				case DOWNLOAD_STATUS_FAILED:
				case DOWNLOAD_STATUS_PAUSED:
				case DOWNLOAD_STATUS_CANCEL:
				case DOWNLOAD_STATUS_UNINSTALL:
				case DOWNLOAD_STATUS_UPDATE:
					mGCInternal.notifyDownload(statusDownload.game);
					break;
				default:
					break;
				}
			}
		}
	};

	private DownloadInterface mDownloadInterface = new DownloadInterface() {
		@Override
		public void onFailure(String packageName, Exception e) {
			// The manager reports events for every package, so each callback ignores those whose
			// packageName is not this screen's game.
			if (statusDownload != null && mPackageName != null
					&& mPackageName.equals(packageName)) {
				statusDownload.currentStatus = DownloadManager.DownloadStatus.DOWNLOAD_STATUS_FAILED;
				statusDownload.display();
			}
		}

		@Override
		public void onStatusChanged(String packageName, int status) {
			if (statusDownload != null && mPackageName != null
					&& mPackageName.equals(packageName)) {
				// status is taken as an ordinal of DownloadStatus, so 0 maps to the first enum
				// constant.
				statusDownload.currentStatus = DownloadManager.DownloadStatus.values()[status];
				statusDownload.display();
			}
		}

		@Override
		public void onStatusCountChanged(int downloadingCount) {
			showDownloadingCount(downloadingCount);
		}

		@Override
		public void onUpdateProgress(String packageName, double added,
				double downloaded, double total) {
			if (statusDownload != null && mPackageName != null
					&& mPackageName.equals(packageName)) {
				// For example, downloaded 512 and total 2048 give 25. A result of 0 keeps the
				// previous percent, so the shown progress does not fall back to zero early in a
				// download.
				int progress = (int) (downloaded / total * 100.0);
				if (progress > 0) {
					statusDownload.percent = progress;
				}
				statusDownload.currentStatus = DownloadManager.DownloadStatus.DOWNLOAD_STATUS_STARTED;
				statusDownload.display();
			}
		}
	};

	private void insertBottomInfo() {
		if (statusDownload != null && statusDownload.game != null) {
			// A placeholder icon is shown while ImageUrlAsyncTask fetches the real one, which
			// replaces it in onPostExecute.
			bottomGameIcon.setImageResource(GetResource
					.getDrawableResource("activity_main_icon_bg"));
			new ImageUrlAsyncTask()
					.execute(new String[] { statusDownload.game.iconUrl });
			bottomGameName.setText(statusDownload.game.name);
			bottomGameSize.setText(statusDownload.game.getSizeString());
			statusDownload.parseViewRoot((ViewGroup) findViewById(GetResource
					.getIdResource("game_download_status_box_root")));
			// The status holder binds to the shared status box views, and its icon acts as the
			// download button.
			statusDownload.icon.setOnClickListener(mDownloadClickListener);
			statusDownload.display();
		}
	}

	private void setUpViews() {
		setContentView(GetResource.getLayoutResource("activity_active_details"));
		initSecondBarView();

		mWebLoader = new FullLoader((ViewGroup) ((ViewGroup) findViewById(GetResource
				.getIdResource("active_detail_webview_root")))
				.findViewById(GetResource
						.getIdResource("inc_loading_full_root1")));
		mGameInfoLoader = new FullLoader(
				(ViewGroup) findViewById(GetResource
						.getIdResource("inc_loading_full_root2")));
		mWebLoader.setErrorHintOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNMWebViewClient != null) {
					// The error state on the client is cleared before the reload, so a successful
					// reload is not treated as the old error page.
					mNMWebViewClient.setHasErrorPage(false);
					mNMWebViewClient.setTempErrorUrl("");
				}
				mWebView.reload();
			}
		});
		mGameInfoLoader.setErrorHintOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});

		mWebView = (WebView) findViewById(GetResource
				.getIdResource("activity_active_webview"));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// A static context is set for NMActionHandler before the clients and the JavaScript bridge
		// are created.
		NMActionHandler.mContext = this;
		mNMWebViewClient = new NMWebViewClient(mWebLoader, mWebView);
		mWebView.setWebViewClient(mNMWebViewClient);

		mNMChromeClient = new NMChromeClient();
		mWebView.setWebChromeClient(mNMChromeClient);
		// Page scripts reach the handler's methods through the global name "android".
		mWebView.addJavascriptInterface(getNMActionHandler(), "android");

		bottomGameIcon = (ImageView) findViewById(GetResource
				.getIdResource("game_info_icon"));
		bottomGameName = (TextView) findViewById(GetResource
				.getIdResource("game_info_name"));
		bottomGameSize = (TextView) findViewById(GetResource
				.getIdResource("game_info_hint"));
	}

	@Override
	public void onDestroy() {
		// Removes the listener registered in onCreate, so download events stop reaching this
		// finished activity.
		super.onDestroy();
		if (mDownloadManager != null) {
			mDownloadManager.removeListenter(mDownloadInterface);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// A bitmap returned for request 1001 is Base64-encoded and passed to the page's stored
			// callback function as a JavaScript string argument.
			if (requestCode == 1001 && resultCode == RESULT_OK) {
				Bitmap head = data.getParcelableExtra("data");
				if (head == null) {
					return;
				}

				String script = "javascript:" + mTempCallbackJS + "('"
						+ getBitmapStrBase64(head) + "');";
				mWebView.loadUrl(script);
			}
			// result of the file chooser opened by the web page
			if (requestCode == NMChromeClient.REQUEST_FILE) {
				Uri uri = null;
				// A cancelled or empty result is passed on as a null Uri, so the page's pending
				// file request still gets an answer.
				if (data != null && resultCode == RESULT_OK) {
					uri = data.getData();
				}
				mNMChromeClient.notifyFileResult(uri);
			}
		} catch (Exception cause) {
			cause.printStackTrace();
		}
	}

	private class ImageUrlAsyncTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// Only the first URL is used. On a malformed URL or an I/O error, null is returned
				// and the icon gets a null bitmap.
				String urlStr = params[0];
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream in = new BufferedInputStream(conn.getInputStream());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (bottomGameIcon != null) {
				bottomGameIcon.setImageBitmap(result);
			}
		}
	}

}
