/*
 * Lazily created single shared BaseUnityCallback, used by the 91 login listener to send its
 * results to Unity.
 */
package com.nordanix.plugins.glucniap.cn91.callback;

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
