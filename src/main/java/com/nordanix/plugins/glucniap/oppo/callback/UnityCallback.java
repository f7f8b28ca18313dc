/*
 * Singleton subclass of BaseUnityCallback through which the OPPO plugin code reaches the
 * Unity-facing callbacks.
 */
package com.nordanix.plugins.glucniap.oppo.callback;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Callback.BaseUnityCallback;

public class UnityCallback extends BaseUnityCallback{

	private static UnityCallback _instance;

	public static UnityCallback Instance() {
		if (_instance == null) {
			_instance = new UnityCallback();
		}
		return _instance;
	}
}
