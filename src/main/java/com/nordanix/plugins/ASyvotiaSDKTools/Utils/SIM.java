/*
 * Reads carrier and device identifiers from the Android telephony service.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIM {
	public static final String SIM_TYPE_CM = "cm";
	public static final String SIM_TYPE_CT = "ct";
	public static final String SIM_TYPE_CU = "cu";

	/**
	 * Returns SIM_TYPE_CM, SIM_TYPE_CU or SIM_TYPE_CT based on the subscriber ID's country and
	 * network codes. It returns null for any other network code, for a country code other than
	 * 460, or when the lookup throws.
	 */
	public static String GetSPType(Context context) {
		String result = null;

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = tm.getSimState();
			// A SIM that is not ready is only logged, and the lookup still goes ahead.
			if (simState != TelephonyManager.SIM_STATE_READY) {
				Debug.LogDebug("GetSPType: SIM card not in ready state.");
			}
			String operatorInfo = tm.getSubscriberId();

			// The subscriber ID (IMSI) starts with a 3-digit country code followed by a 2-digit
			// network code, so "46001..." gives mcc "460" and mnc "01", which maps to SIM_TYPE_CU.
			// A null or too-short ID throws here and is caught, which leaves result null.
			String mcc = operatorInfo.substring(0, 3);
			String mnc = operatorInfo.substring(3, 5);

			if (!mcc.equals("460")) {
				Debug.LogDebug("SIM.GetSPType: Type indicates that SIM's SP is not from china.");
			} else {
				if (mnc.equals("00") || mnc.equals("02")) {
					result = SIM_TYPE_CM;
				} else if (mnc.equals("01")) {
					result = SIM_TYPE_CU;
				} else if (mnc.equals("03")) {
					result = SIM_TYPE_CT;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	/**
	 * Returns whatever the telephony service reports, which may be null; Util.GetDeviceId turns
	 * that into an empty string.
	 */
	public static String GetDeviceId(Context context) {
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 return tm.getDeviceId() ;
	}
}
