/*
 * Handles redeem-code gifts. Init registers a single result listener, and the initCalled flag
 * keeps later Init calls from registering another. GiftRequest opens GiftingActivity and passes it
 * the server URL and the device ID as intent extras. When a result arrives, the listener shows two
 * toasts, a status and then an outcome. Only on success does it forward each gift string to Unity,
 * on the Util.handler thread, as a separate OnGiftCallback message.
 */
package com.nordanix.plugins;

import android.app.Activity;
import android.content.Intent;

import com.nordanix.plugins.ASyvotiaSDKTools.Gifting.GiftManager;
import com.nordanix.plugins.ASyvotiaSDKTools.Gifting.GiftingActivity;
import com.nordanix.plugins.ASyvotiaSDKTools.Gifting.IGiftListener;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.SIM;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.unity3d.player.UnityPlayer;

public class GiftingManager
{
	/**
	 * Set on the first Init so the listener is registered only once per process.
	 */
	private static boolean initCalled = false;
	private static String giftingServerBaseUrl = "http://203.0.113.10:8090/ActivityCode/AllActivityCode/com.nordanix.servlet.All_ActivityCode_Servlet";
	/**
	 * Intent extra keys used by GiftRequest.
	 */
	private static final String KEY_GIFTING_SERVER_BASE_URL = "GiftingServerBaseUrl";
	private static final String KEY_DEVICE_ID = "DeviceId";

	public static void Init()
	{
		if (initCalled)
		{
			Debug.LogDebug("AGTGifting.Init: Already inited, skipping.");
			return;
		}
		initCalled = true;

		GiftManager.RegisterGiftListener(new IGiftListener()
		{
			public void OnGiftRequestResult(int result, String[] gifts)
			{
				// Each known result code shows a status toast followed by an outcome toast. Any
				// other code shows nothing.
				switch(result)
				{
				case GiftManager.GIFT_RESULT_SUCCESS:
					ShowMessage("兑换码有效");
					ShowMessage("兑换成功");
					// Gifts are delivered only on success.
					CallUnityCallback(gifts);
					break;

				case GiftManager.GIFT_RESULT_INVALID_CODE:
					ShowMessage("兑换码无效");
					ShowMessage("兑换失败");
					break;

				case GiftManager.GIFT_RESULT_CODE_ALREADY_USED:
					ShowMessage("兑换码已被使用");
					ShowMessage("兑换失败");
					break;

				case GiftManager.GIFT_RESULT_SERVER_ERROR:
					ShowMessage("未知错误");
					ShowMessage("兑换失败");
					break;

				default:
					break;
				}
			}

			private void ShowMessage(String msg)
			{
				Util.ShowToast(msg);
			}

			private void CallUnityCallback(final String[] gifts)
			{
				// The loop runs in a posted Runnable, and UnityOnDeliverGiftCallback posts again,
				// so each Unity message goes out on a later turn of the handler.
				Util.handler.post(new Runnable()
				{
					public void run()
					{
						// A null or empty gift array is logged and nothing is delivered.
						if (gifts == null || gifts.length == 0)
						{
							Debug.LogWarning("AGTGifting.CallUnityCallback: gifts is null or contains no item. This should not get hit.");
							return;
						}

						for (String gift : gifts)
						{
							UnityOnDeliverGiftCallback(gift);
						}
					}
				});
			}
		});
	}

	public static void GiftRequest()
	{
		Activity gameActivity = Util.GetGameActivity();
		// When there is no activity, the error is logged and no screen is opened.
		if (gameActivity == null)
		{
			Debug.LogError("AGTGifting.GiftRequest: gameActivity is null.");
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(gameActivity, GiftingActivity.class);
			intent.putExtra(KEY_GIFTING_SERVER_BASE_URL, giftingServerBaseUrl);
			// The device ID is read from the game activity at the time of each request.
			intent.putExtra(KEY_DEVICE_ID, SIM.GetDeviceId(gameActivity));
			gameActivity.startActivity(intent);
		}
	}

	// Call Unity callback
	static void UnityOnDeliverGiftCallback(final String gift)
	{
		Util.handler.post(new Runnable()
		{
			public void run()
			{
				Debug.LogDebug("AGTIap.UnityOnBuyCompleteCallback: Calling Unity OnDeliverGift callback.");
				// Sends one message per gift to the GameObject named in
				// Constants.UnityCallbackGameObjectName, calling its OnGiftCallback method with
				// the gift string.
				UnityPlayer.UnitySendMessage(Constants.UnityCallbackGameObjectName, "OnGiftCallback", gift);
			}
		});
	}
}
