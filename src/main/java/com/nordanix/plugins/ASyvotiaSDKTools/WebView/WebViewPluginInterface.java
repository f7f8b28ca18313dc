/*
 * Carries JavaScript calls from the page to Unity: each call(message) is delivered as CallFromJS
 * to the game object given at construction.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.WebView;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

public class WebViewPluginInterface 
{
	private String mGameObject;
	
	public WebViewPluginInterface(String gameObject)
	{
		mGameObject = gameObject;
	}

	@JavascriptInterface
	public void call(String message)
	{
		UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", message);
	}
}
