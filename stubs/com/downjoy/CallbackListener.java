/*
 * Stand-in for the Downjoy SDK's listener: one class for every dialog's results, each method doing
 * nothing until a caller overrides the ones its dialog reports.
 */
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onError(Error error) {
	}

	public void onLogoutSuccess() {
	}

	public void onLogoutError(DownjoyError error) {
	}

	public void onInfoSuccess(Bundle bundle) {
	}

	public void onInfoError(DownjoyError error) {
	}

	public void onMemberCenterBack() {
	}

	public void onMemberCenterError(DownjoyError error) {
	}

	public void onSwitchAccountAndRestart() {
	}
}
