/*
 * What the SDK's services share: the Android context, the SDK preferences, the services by name
 * ("account_service", "api_service", "view_service", "download_service"), the game's settings
 * and the worker threads.
 */
package com.nearme.gamecenter.open.core.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.nearme.gamecenter.open.api.GameCenterSettings;

import java.util.concurrent.ExecutorService;

public abstract class GCContext {

	public GCContext() {
	}

	public abstract SharedPreferences getSharedPreferences();

	public abstract Context getAndroidContext();

	public abstract Object getService(String key);

	public abstract GameCenterSettings getGameCenterSettings();

	public abstract ExecutorService getExecutorService();
}
