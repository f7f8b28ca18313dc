/*
 * Reads and writes statistics state in two SharedPreferences files private to the app: one for
 * settings (app code, SSO ID) and one for run state (upload times, start and end times, the
 * current activity, routes, duration and per-event previous values). Each file name is a fixed
 * prefix plus the package name from ApkInfoHelper, so each package gets its own pair. Every
 * accessor first fetches its file; with a null Context that is null, so getters return their
 * defaults and setters do nothing. Each setter writes one key and commits synchronously, ignoring
 * the boolean result.
 */
package com.oppo.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.oppo.statistics.helper.ApkInfoHelper;

public class PrefUtil {
	// 点号分割
	public static final String P_APPCODE = "pref.appcode";
	public static final String P_SSOID = "pref.ssoid";
	public static final String STATE_PREVIOUS_KVEVENT = "state.pre.kv";
	public static final String STATE_PREVIOUS_EVENT = "state.pre.";
	public static final String STATE_UPLOAD_TIME = "state.upload.time";
	public static final String STATE_PAGEUPLOAD_TIME = "state.pageupload.time";
	public static final String STATE_ROUTES = "state.routes";
	public static final String STATE_STARTTIME = "state.starttime";
	public static final String STATE_DURATION = "state.duration"; 
	public static final String STATE_ENDTIME = "state.endtime";
	public static final String STATE_ACTIVITY = "state.activity";
	public static final String STATE_IS_UPLOADING = "state.is.uploading"; 

	// 用户行为上传时间
	public static final String P_UPLOAD_ACTION_TIME = "pref.upload.actions";
	public static final String P_UPLOAD_ACTLOCATION_TIME = "pref.upload.actlocations";
	public static final String P_UPLOAD_APPSTART_TIME = "pref.upload.appstart";
	// 分享上传时间
	public static final String P_UPLOAD_SHARED_TIME = "pref.upload.shared";
	// 专题点击上传时间
	public static final String P_UPLOAD_SPECIALCLICK_TIME = "pref.upload.specialclick";
	public static final String P_UPLOAD_DOWNLOAD_TIME = "pref.upload.download";

	/**
	 * 获取已保存的配置
	 * 
	 * @param mContext
	 * @return
	 */
	public static SharedPreferences getSettingPref(Context mContext) {
		// Returns null, not an empty store, when mContext is null; every caller in this class
		// checks for that.
		SharedPreferences mSharedPref = null;
		if (mContext != null) {
			String prefName = "nearme_setting_"
					+ ApkInfoHelper.getPackageName(mContext);
			mSharedPref = mContext
					.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}
		return mSharedPref;
	}

	/**
	 * Same scheme as getSettingPref with a different prefix, so state keys never mix with settings
	 * keys even where key names match.
	 */
	public static SharedPreferences getStatePref(Context mContext) {
		SharedPreferences mSharedPref = null;
		if (mContext != null) {
			String prefName = "nearme_state_"
					+ ApkInfoHelper.getPackageName(mContext);
			mSharedPref = mContext
					.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}
		return mSharedPref;
	}

	/**
	 * Returns 0 both when no time was saved and when the context is null, so callers cannot tell
	 * those apart from a stored 0.
	 */
	public static long getStateUpLoadTime(Context mContext) {
		long startTime = 0;
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			startTime = sharePreferences.getLong(STATE_UPLOAD_TIME, 0);
		}
		return startTime;
	}

	/**
	 * Overwrites the previous value; the page upload time has its own key and is written
	 * separately by setPageUpLoadTime.
	 */
	public static void setStateUpLoadTime(Context mContext, long uploadTime) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putLong(STATE_UPLOAD_TIME, uploadTime);
			editor.commit();
		}
	}

	public static long getPageUpLoadTime(Context mContext) {
		long startTime = 0;
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			startTime = sharePreferences.getLong(STATE_PAGEUPLOAD_TIME, 0);
		}
		return startTime;
	}

	public static void setPageUpLoadTime(Context mContext, long uploadTime) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putLong(STATE_PAGEUPLOAD_TIME, uploadTime);
			editor.commit();
		}
	}

	public static String getStateRoutes(Context mContext) {
		String stateRoutes = "";
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			stateRoutes = sharePreferences.getString(STATE_ROUTES, "");
		}
		return stateRoutes;
	}

	public static void setStateRoutes(Context mContext, String stateValue) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putString(STATE_ROUTES, stateValue);
			editor.commit();
		}
	}

	/**
	 * Defaults to -1 rather than 0, so -1 means no start time was stored or there is no context;
	 * the end time getter follows the same rule.
	 */
	public static long getStateStartTime(Context mContext) {
		long startTime = -1;
		SharedPreferences sharePreferences = getStatePref(mContext);

		if (sharePreferences != null) {
			startTime = sharePreferences.getLong(STATE_STARTTIME, -1);
		}
		return startTime;
	}
	
	public static void setStateStartTime(Context mContext, long startTime) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putLong(STATE_STARTTIME, startTime);
			editor.commit();
		}
	}

	public static long getStateEndTime(Context mContext) {
		long endTime = -1;
		SharedPreferences sharePreferences = getStatePref(mContext);

		if (sharePreferences != null) {
			endTime = sharePreferences.getLong(STATE_ENDTIME, -1);
		}
		return endTime;
	}

	public static void setStateEndTime(Context mContext, long endTime) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putLong(STATE_ENDTIME, endTime);
			editor.commit();
		}
	}
	
	/**
	 * Returns an empty string, not null, when nothing is stored or the context is null.
	 */
	public static String getStateActivity(Context mContext) {
		String activity = "";
		SharedPreferences sharePreferences = getStatePref(mContext);

		if (sharePreferences != null) {
			activity = sharePreferences.getString(STATE_ACTIVITY, "");
		}
		return activity;
	}
	
	public static void setStateActivity(Context mContext, String activity) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putString(STATE_ACTIVITY, activity);
			editor.commit();
		}
	}	
	
	/**
	 * The key is STATE_PREVIOUS_EVENT, the event ID, an underscore and the tag: eventID "login"
	 * with tag "btn" reads "state.pre.login_btn". A null tag is joined as the text "null".
	 */
	public static long getStatePreEvent(Context mContext, String eventID,
			String eventTag) {
		long previousTime = 0;
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			previousTime = sharePreferences.getLong(STATE_PREVIOUS_EVENT
					+ eventID + "_" + eventTag, 0);
		}
		return previousTime;
	}

	public static void setStatePreEvent(Context mContext, String eventID,
			String eventTag, long previousTime) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putLong(STATE_PREVIOUS_EVENT + eventID + "_" + eventTag,
					previousTime);
			editor.commit();
		}
	}

	/**
	 * Uses the KV prefix, so the same ID and tag give "state.pre.kvlogin_btn", a different key
	 * from getStatePreEvent; returns an empty string when nothing is stored.
	 */
	public static String getStatePreKVEvent(Context mContext, String eventID,
			String eventTag) {
		String stateEvent = "";
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			stateEvent = sharePreferences.getString(STATE_PREVIOUS_KVEVENT
					+ eventID + "_" + eventTag, "");
		}
		return stateEvent;
	}

	/**
	 * Parameter order is eventID, info, eventTag, unlike the getter's eventID, eventTag; info is
	 * stored as the value and the tag goes into the key.
	 */
	public static void setStatePreKVEvent(Context mContext, String eventID,
			String info, String eventTag) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putString(STATE_PREVIOUS_KVEVENT + eventID + "_" + eventTag,
					info);
			editor.commit();
		}
	}

	/**
	 * Returns -1 when there is no context but 0 when the key is simply absent, so the two cases
	 * give different values.
	 */
	public static int getStateDuration(Context mContext) {
		int timeGap = -1;
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			timeGap = sharePreferences.getInt(STATE_DURATION, 0);
		}
		return timeGap;
	}

	/**
	 * Stored with putInt, so the key must be read with getInt as getStateDuration does; reading it
	 * as a long would throw ClassCastException.
	 */
	public static void setStateDuration(Context mContext, int timeGap) {
		SharedPreferences sharePreferences = getStatePref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putInt(STATE_DURATION, timeGap);
			editor.commit();
		}
	}

	/**
	 * 获取appcode
	 * 
	 * @param mContext
	 * @return appcode，未保存时返回0
	 */
	public static int getAppCode(Context mContext) {
		int appCode = 0;
		SharedPreferences sharePreferences = getSettingPref(mContext);
		if (sharePreferences != null) {
			appCode = sharePreferences.getInt(P_APPCODE, 0);
		}
		return appCode;
	}

	/**
	 * 设置app code
	 * 
	 * @param mContext
	 * @param appCode
	 */
	public static void setAppCode(Context mContext, int appCode) {
		SharedPreferences sharePreferences = getSettingPref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putInt(P_APPCODE, appCode);
			editor.commit();
		}
	}

	/**
	 * The ID is a string whose default is "0", returned both for a null context and for a value
	 * never set.
	 */
	public static String getSsoID(Context mContext) {
		String ssoID = "0";
		SharedPreferences sharePreferences = getSettingPref(mContext);
		if (sharePreferences != null) {
			ssoID = sharePreferences.getString(P_SSOID, "0");
		}
		return ssoID;
	}

	public static void setSsoID(Context mContext, String ssoID) {
		SharedPreferences sharePreferences = getSettingPref(mContext);
		if (sharePreferences != null) {
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.putString(P_SSOID, ssoID);
			editor.commit();
		}
	}
}
