/*
 * Exposes static entry points that forward each call to the shared WebViewPlugin singleton, so
 * callers need no instance; Init must come first, since the other calls act only once a WebView
 * exists.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.WebView;

public class WebViewManager 
{
	public static void Init(String gameObjectName)
	{
		WebViewPlugin.Instance().Init(gameObjectName);
	}

	public static void LoadUrl(String url)
	{
		WebViewPlugin.Instance().LoadURL(url);
	}

	public static void SetMargins(int left, int top, int right, int bottom) 
	{
		WebViewPlugin.Instance().SetMargins(left, top, right, bottom);
	}

	public static void SetVisibility(boolean visible)
	{
		WebViewPlugin.Instance().SetVisibility(visible);
	}

	public static void Destroy()
	{
		WebViewPlugin.Instance().Destroy();
	}
	
	public static void OnResume() {
		WebViewPlugin.Instance().OnResume();
	}
}
