/*
 * Opens a game-center web page for the logged-in player or for signing up: extra type 1 the games
 * page, 2 the activities page, 3 the page in extra url. The page gets the login info, when there
 * is a login, and the Ext-System text. When started for an API call (extra api_id), closing the
 * page reports 1001.
 */
package com.nearme.gamecenter.open.core;

import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.provider.URLProvider;

public class WebActivity extends WebViewBarActivity {

	@Override
	protected void initIntent() {
		super.initIntent();
		int type = getIntent().getIntExtra("type", 3);
		if (type == 1) {
			mUrl = URLProvider.GC_WEB_GAMES;
		} else if (type == 2) {
			mUrl = URLProvider.GC_WEB_ACTIVE;
		}
		if (mUrl != null) {
			String param = mAccountManager.isLogin()
					? "param=" + NMActionHandler.getWebNeedLoginInfo(mAccountManager.getCurrentLoginAccount().getTokenKey()) + "&"
					: "";
			mUrl += "?" + param + "Ext-System=" + com.nearme.oauth.util.Util.getExtSystemHead(this, ";");
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (mApiId != 0) {
			callbackOk();
		}
	}
}
