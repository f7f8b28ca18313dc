/*
 * Holds a single, lazily created instance of the base Unity callback, which the payment login code
 * uses to report to Unity.
 */
package com.nordanix.plugins.glucniap.wdj.callback;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Callback.BaseUnityCallback;

public class UnityCallback extends BaseUnityCallback{
	
	private static UnityCallback _instance;
	
	public static UnityCallback Instance(){
		if(_instance == null){
			_instance = new UnityCallback();
		}
		return _instance;
	}
}
