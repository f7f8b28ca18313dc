/*
 * The game-center SDK's entry point for games: init sets up GCInternal, and each do* call hands
 * the request to it. getInstance throws until init has run.
 */
package com.nearme.gamecenter.open.api;

import android.app.Activity;
import android.content.Context;

import com.nearme.gamecenter.open.core.framework.GCInternal;

public class GameCenterSDK {

	private static final GameCenterSDK sInstance = new GameCenterSDK();

	private GameCenterSDK() {
	}

	public static void init(GameCenterSettings settings, Context context) {
		GCInternal.init(settings, context);
	}

	public static void setmCurrentContext(Context context) {
		GCInternal.setmCurrentContext(context);
	}

	public static GameCenterSDK getInstance() {
		GCInternal.getInstance();
		return sInstance;
	}

	public void doLogin(ApiCallback callback, Activity activity) {
		GCInternal.getInstance().doNewLogin(callback, activity);
	}

	public void doGetUserInfo(ApiCallback callback, Activity activity) {
		GCInternal.getInstance().doNewGetUesrInfo(callback, activity);
	}

	/**
	 * oauth_token=<key>&oauth_token_secret=<secret> of the logged-in account, or null.
	 */
	public String doGetAccessToken() {
		return GCInternal.getInstance().getAccessToken();
	}

	public void doShowSprite(Activity activity) {
		GCInternal.getInstance().doShowSprite(activity);
	}

	public void doDismissSprite(Activity activity) {
		GCInternal.getInstance().doDismissSprite(activity);
	}

	public void doShowForum(Activity activity) {
		GCInternal.getInstance().doShowForum(activity);
	}

	public void doFixedKebiPayment(ApiCallback callback, FixedPayInfo payInfo, Activity activity) {
		GCInternal.getInstance().doFixedKebiPayment(callback, payInfo, activity);
	}
}
