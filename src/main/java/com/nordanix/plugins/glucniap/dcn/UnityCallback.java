/*
 * Single UnityCallback built on BaseUnityCallback; Instance creates it on the first call and
 * returns the same object on every later call.
 */
package com.nordanix.plugins.glucniap.dcn;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Callback.BaseUnityCallback;

public class UnityCallback extends BaseUnityCallback{
	private static UnityCallback _instance;
	
	public static UnityCallback Instance(){
		if(_instance == null)
			_instance = new UnityCallback();
		return _instance;
	}
}
