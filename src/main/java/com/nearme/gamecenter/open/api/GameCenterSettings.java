/*
 * The game's settings for the game-center SDK: its app key and secret, the debug and portrait
 * switches, and what to do when a forced upgrade is cancelled or a new login is forced.
 */
package com.nearme.gamecenter.open.api;

public abstract class GameCenterSettings {

	public static boolean isDebugModel = false;

	public static boolean isOritationPort = true;

	public String app_key;

	public String app_secret;

	public GameCenterSettings(String appKey, String appSecret) {
		this.app_key = appKey;
		this.app_secret = appSecret;
	}

	public abstract void onForceUpgradeCancel();

	public abstract void onForceReLogin();
}
