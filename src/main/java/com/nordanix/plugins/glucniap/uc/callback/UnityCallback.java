/*
 * Lazily created single shared BaseUnityCallback, used by the UC login flow to send its results to
 * Unity.
 */
package com.nordanix.plugins.glucniap.uc.callback;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Callback.BaseUnityCallback;

public class UnityCallback extends BaseUnityCallback{
	private static UnityCallback _instance;

	public static UnityCallback Instance(){
		if (_instance == null){
			_instance = new UnityCallback();
		}
		return _instance;
	}
}
