/*
 * Static entry point through which the game drives a channel-specific SDK. Init picks an
 * implementation class from the app's package name, loads it by reflection into the shared static
 * sdkHandle, refreshes the base URLs, and then calls Init on the handle. Most of the other static
 * methods forward straight to sdkHandle, so they depend on Init having set it. The singleton
 * returned by Instance() keeps per-session values such as GluonID, level, purchase quantity and
 * login type, which setters and calls record. Order records are stored through DataBaseProcess and
 * are tagged with the GluonID that GetGluonID saved earlier.
 */
package com.nordanix.plugins;

import android.util.Log;

import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfoTask;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.BaseURLProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.DataBaseProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.SDKHandleBase;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;

public class ASyvotiaSDKManager
{
	
	/**
	 * The first %s is the subpackage and the second is the class suffix. For example, a package
	 * name containing "cn360" gives com.nordanix.plugins.glucniap.qihoo.ASyvotiaIAP_Qihoo.
	 */
	private final static String ClassNameTemplate = "com.nordanix.plugins.glucniap.%s.ASyvotiaIAP_%s";
	/**
	 * Set by Init only while it is still null, and shared by every static forwarding method.
	 */
	public static SDKHandleBase sdkHandle;
	public static boolean floatButtonShow = true;
	/**
	 * Saved by GetGluonID and written into each InsertData record; it is null until GetGluonID has
	 * been called.
	 */
	public String GluonID; // for save db
	/**
	 * Quantity passed to the most recent BuyProduct call.
	 */
	public int hcAmount;
	/**
	 * Set to Constants.TYPE_LOGIN after Login or Constants.TYPE_SWITCHACCOUNT after SwitchAccount,
	 * each time after the SDK call returns.
	 */
	public int loginType;
	public String level;
	public boolean InGame;
	public String APP_LOGIN_BASE_URL;
	public String APP_BILLING_BASE_URL;
	public String APP_SERVER_URL_VERIFY_PAY;
	public PayInfo mPayInfo;
	public PayInfoTask mPayInfoTask;
	private static ASyvotiaSDKManager instance;
	/**
	 * Creates the manager on the first call; later calls return the same object.
	 */
	public static ASyvotiaSDKManager Instance()
	{
		if (instance == null)
		{
			instance = new ASyvotiaSDKManager();
			return instance;	
		} else return instance;
	}
	public static void Init(boolean isDebug)
	{
		Debug.setDebug(isDebug);
		// The handle is created only on the first Init, so a repeated Init reuses it, while the
		// URLs are fetched again on every call.
		if(sdkHandle==null){
			sdkHandle = Instance().GetIAPInstance();
		}
		Instance().GetBaseURL();
		// Runs after the handle is resolved and the URLs are loaded.
		sdkHandle.Init();
	}
	public static void Login()
	{
		sdkHandle.Login();	
		Instance().loginType = Constants.TYPE_LOGIN;
	}
	public static void GetGluonID(String gluonID)
	{
		Debug.LogError("GetGluonID = "+gluonID);
		Instance().GluonID = gluonID;
	}
	public static void SetLevel(int level)
	{
		// Stored as a decimal string; for example, 12 becomes "12".
		Instance().level = level+"";
	}
	public static void SetInGame(boolean inGame)
	{
		Instance().InGame = inGame;
	}
	public static void SDKSetting(){
		sdkHandle.SdkSettings(floatButtonShow);
	}
	public static void StartVerify()
	{
	}
	public static void VerifyPayInfo()
	{
	}
	public static boolean IsNeedVerify()
	{
		return false;
	}
	public static boolean  IsLoggedIn()
	{
		return sdkHandle.IsLogin();	
	}
	public static String  GetUserID()
	{
		return sdkHandle.GetUserID();	
	}
	
	/**
	 * Unlike its neighbours this is an instance method, so it is reached through Instance().
	 */
	public String  GetOrder()
	{
		return sdkHandle.GetOrder();
	}
	public static String  GetUserName()
	{
		return sdkHandle.GetUserName();	
	}
	public static void QuitGame()
	{
		sdkHandle.Quit();		
	}
	public static void SystemExit()
	{
		// Ends the whole process with status 0 without calling the SDK's Quit.
		System.exit(0);		
	}
	public static void ShowBBS()
	{
		sdkHandle.ShowBBS();		
	}
	public static void BindPhoneNum()
	{
	}
	public static void CustomerService()
	{
		sdkHandle.CustomerService();
	}
	public static void SwitchAccount()
	{
		sdkHandle.SwitchAccount();	
		Instance().loginType = Constants.TYPE_SWITCHACCOUNT;
	}
	public static void BuyProduct(String productID, int number)
	{
		Instance().hcAmount = number;
		sdkHandle.BuyProduct(productID,number);
	}
	public static void DeleteData(String order)
	{
		Debug.LogDebug("DeleteData order = "+order);
		DataBaseProcess.Instance().DeleteData(order);
	}

	public static void InsertData(String productId,String orderId,String sign,int state)
	{
		// Uses the GluonID held by the singleton rather than a parameter.
		DataBaseProcess.Instance().InsertData(Instance().GluonID,productId,orderId,sign, state);
	}
	public static void UpdateData(String order,int state)
	{		
		DataBaseProcess.Instance().UpdateData(order,state);
	}
	public static void AntiAddictionQuery()
	{
		sdkHandle.AntiAddictionQuery();	
	}
	public static void RealNameRegister()
	{
		sdkHandle.RealNameRegister();
	}
	
	// Picks the channel SDK implementation from the package name and instantiates it by reflection
	public SDKHandleBase GetIAPInstance()
	{
		SDKHandleBase result = null;
		String packagename = "";
		String classname  = "";
		String bundlename = Util.GetPackageName();
		Debug.LogDebug("bundle bundlename  = "+Util.GetPackageName());
		// The checks run in order and the first match wins, so a name containing both "cn360" and
		// "mi" selects qihoo. If nothing matches, both names stay empty, giving
		// "com.nordanix.plugins.glucniap..ASyvotiaIAP_", and CurrentChannel keeps its previous
		// value.
		if (bundlename.contains("cn360"))
		{
			packagename = "qihoo";
			classname = "Qihoo";
			Constants.CurrentChannel = Constants.CHANNEL_QIHOO;
		} else if (bundlename.contains("cn91"))
		{
			packagename = "cn91";
			classname = "91";
			Constants.CurrentChannel = Constants.CHANNEL_91;
		} else	if (bundlename.contains("uc"))
		{
			packagename = "uc";
			classname = "UC";
			Constants.CurrentChannel = Constants.CHANNEL_UC;				
		} else if (bundlename.contains("mi"))
		{
			packagename = "mi";
			classname = "mi";
			Constants.CurrentChannel = Constants.CHANNEL_XIAOMI;
		}
		else if (bundlename.contains("wdj"))
		{
			packagename = "wdj";
			classname = "WDJ";
			Constants.CurrentChannel = Constants.CHANNEL_WDJ;			
		}else	if (bundlename.contains("dcn"))
		{
			packagename = "dcn";
			classname = "dcn";
			Constants.CurrentChannel = Constants.CHANNEL_DANGLE;
		}else	if (bundlename.contains("baidu"))
		{
			packagename = "baidu";
			classname = "baidu";
			Constants.CurrentChannel = Constants.CHANNEL_BAIDU;
		}
		else	if (bundlename.contains("cmge"))
		{
			packagename = "cmge";
			classname = "cmge";
			Constants.CurrentChannel = Constants.CHANNEL_CMGE;
		}
		else	if (bundlename.contains("oppo"))
		{
			packagename = "oppo";
			classname = "OPPO";
			Constants.CurrentChannel = Constants.CHANNEL_OPPO;
		}

		Debug.LogDebug("packagename = "+packagename);
		Debug.LogDebug("classname = "+classname);
		String className = String.format(ClassNameTemplate, packagename, classname);
		Debug.LogDebug("className = "+className);
		try {
			// Class.forName loads the class by its full name, and newInstance calls its
			// no-argument constructor.
			Class<?> dataType = Class.forName(className);
			Object instance = dataType.newInstance();
			// A class that loads but is not an SDKHandleBase is logged, and the method returns
			// null.
			if(!(instance instanceof SDKHandleBase)) {
				Debug.LogWarning("ASyvotiaSDKManager.CreateInstance: Create IAP instance failed. Instance does not derive from SDKHandleBase.");
				return result;
			}
			result = (SDKHandleBase) instance;
			return result;
		} catch (ClassNotFoundException ex) {
			Debug.LogWarning("SyvotiaIapManager.CreateInstance: Create IAP instance failed. Detail: " + ex.toString());
		} catch (LinkageError le) {
			Debug.LogWarning("SyvotiaIapManager.CreateInstance: Create IAP instance failed. Detail: " + le.toString());
		} catch (IllegalAccessException iae) {
			Debug.LogWarning("SyvotiaIapManager.CreateInstance: Create IAP instance failed. Detail: " + iae.toString());
		} catch (InstantiationException ie) {
			Debug.LogWarning("SyvotiaIapManager.CreateInstance: Create IAP instance failed. Detail: " + ie.toString());
		}
		return null;
	}
	private void GetBaseURL()
	{
		// Log.d writes these URLs directly, whether or not the Debug flag is set.
		APP_LOGIN_BASE_URL = BaseURLProcess.Instance().GetLoginBaseURL();
		APP_BILLING_BASE_URL = BaseURLProcess.Instance().GetBillingBaseURL();
		Log.d("ASyvotiaSDKManager", "APP_LOGIN_BASE_URL = "+APP_LOGIN_BASE_URL);
		Log.d("ASyvotiaSDKManager", "APP_BILLING_BASE_URL = "+APP_BILLING_BASE_URL);
	}
	
}
