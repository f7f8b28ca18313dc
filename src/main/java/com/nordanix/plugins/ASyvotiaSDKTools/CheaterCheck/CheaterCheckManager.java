/*
 * Thin static wrapper over CTManager. Init must run first: it creates CTManager with the game
 * activity and copies the Debug flag into LDebug. The other methods call CTManager.Instance() or
 * CTManager's static methods.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.CheaterCheck;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.syvotia.plugins.tools.CheaterTools.CTManager;
import com.syvotia.plugins.tools.CheaterTools.LDebug;

public class CheaterCheckManager {
	public static boolean checkFromOnResume = false;
	public static void Init()
	{
		CTManager.init(Util.GetGameActivity());
		LDebug.setDebug(Debug.debug);
	}
	public static void CheckFirst()
	{
		 CTManager.Instance().checkFirst();
	}
	public static void StartCheckOther()
	{
		CTManager.Instance().startCheckOther();
	}
	/**
	 * Forwards the sleep time and both check strings unchanged to CTManager's static setter.
	 */
	public static void SetCheckInfo(int sleepTime,String firstCheck,String otherCheck){
		CTManager.setCheckInfo(sleepTime,firstCheck,otherCheck);
	}
	public static void OnResume(){
		CTManager.Instance().onResume();
	}
	public static void StopInstallMonitor(){
		CTManager.stopInstallMonitor();
	}
}
