/*
 * Static entry points that forward to one ASyvotiaIAP_mi, created when this class loads; BuyProduct
 * buys an empty product name with an hcAmount of 1.
 */
package com.nordanix.plugins.glucniap.mi;

public class SDKManager {

	static ASyvotiaIAP_mi miManager = new ASyvotiaIAP_mi();

	public static void Init() { 
		miManager.Init();
	}

	public static void Login() {
		miManager.Login();
	}

	public static void Logout() { 
		miManager.Logout();
	}

	public static void BuyProduct() {
		miManager.BuyProduct("", 1);
	}

	public static void Entrance() {
		miManager.ShowBBS();
	}
}
