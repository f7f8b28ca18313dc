/*
 * Extends the Unity launcher activity to force landscape and pass each lifecycle callback to an
 * optional SDK handle. The handle is fetched once in onCreate and kept in a static field.
 */
package com.nordanix.plugins.UnityLauncher;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.WebView.WebViewManager;
import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;

public class SyvotiaUnityLauncherActivity extends UnityLauncherActivity 
{		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Stored in a static field shared with other code. Each callback checks it for null, so a
		// missing handle simply skips forwarding.
		ASyvotiaSDKManager.sdkHandle = ASyvotiaSDKManager.Instance().GetIAPInstance();
		if(ASyvotiaSDKManager.sdkHandle!=null)
		{
			ASyvotiaSDKManager.sdkHandle.OnCreate(savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each callback forwards to the handle only after the superclass callback has run.
		if(ASyvotiaSDKManager.sdkHandle!=null)
		{
			ASyvotiaSDKManager.sdkHandle.OnDestroy();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if(ASyvotiaSDKManager.sdkHandle!=null)
		{
			ASyvotiaSDKManager.sdkHandle.OnStop();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(ASyvotiaSDKManager.sdkHandle!=null)
		{
			ASyvotiaSDKManager.sdkHandle.OnResume();
		}
		// Runs whether or not an SDK handle exists. It only scrolls the WebView when one has been
		// created.
		WebViewManager.OnResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(ASyvotiaSDKManager.sdkHandle!=null)
		{
			ASyvotiaSDKManager.sdkHandle.OnPause();
		}
	}
}
