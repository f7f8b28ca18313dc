/*
 * The activity that hosts the Unity player. It makes itself UnityPlayer.currentActivity, which
 * Util and the channel handles use as the game activity.
 */
package com.nordanix.plugins.AUnityInstaller;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityLauncherActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
