/*
 * Static helpers for the SDK core. They cover network checks, device identifiers, digests, number
 * checks, debug logging, package version lookup, toasts, result-code text, pay-response parsing,
 * uid lookup, channel lookup and exception-to-code mapping. getUid and initMainAccount share the
 * static mainAccount; initMainAccount clears and refills it on every call, so getUid reads it only
 * right after calling initMainAccount. changeCauseToCode produces the 1003–1007 codes that
 * getStringByCode turns into display text. Logging through dout depends on a flag copied once from
 * GameCenterSettings when the class loads.
 */
package com.nearme.gamecenter.open.core.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.oauth.log.NearMeException;
import com.oppo.common.EnvConstants;
import com.oppo.service.account.AccountAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * This class provides get, set, check and parse functions.
 */
public class Util {
    /**
     * Account type that initMainAccount asks AccountManager for; the user-data keys below are read
     * from accounts of this type.
     */
    public static final String ACCOUNT_TYPE = "com.oppo";
    
    /**
     * User-data key whose value must equal FLAG_USERDATA_MAIN_ACCOUNT for an account to be chosen
     * as the main account.
     */
    public static final String USERDATA_MAIN_ACCOUNT = "SystemAccount";
    public static final String FLAG_USERDATA_MAIN_ACCOUNT = "true";
    /**
     * User-data key under which the main account holds the uid that getUid falls back to.
     */
    public static final String USERDATA_UID = "user.data.uid";
    
    /**
     * Copied once at class load, so changing the setting afterwards does not switch dout logging
     * on or off.
     */
    private static boolean DEVELOPMENT_LOGGING_ENABLED = GameCenterSettings.isDebugModel;
   
    private static final String SEP_TAG = ":::";
    
    /**
     * Written only by initMainAccount and read by getUid; null when no account of ACCOUNT_TYPE
     * carries the main-account flag.
     */
    private static Account mainAccount = null;
    
    public static boolean isMobileActive(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNet = cm.getActiveNetworkInfo();
        // Wi-Fi, other types or no active network all return false.
        return mobileNet != null && mobileNet.getType() == ConnectivityManager.TYPE_MOBILE;

    }
   
    public static String getUserIdentity(Context context) {
        // getPhoneImei never returns empty because it falls back to "0", so devices without an id
        // all hash the string "0" followed by the model name.
        String imei = getPhoneImei(context);
        return DigestUtils.md5Hex(imei + Build.MODEL).trim();
    }

    /**
     * Hashes the concatenation to 16 raw MD5 bytes, then Base64-encodes them into a 24-character
     * string ending in "==".
     */
    public static String getCiphertext(String token, String encPwd) {
        String s = token + encPwd;
        return MyCoder.getUTF8String(Base64.encodeBase64(DigestUtils.md5(s)));
    }

    /**
     * True only for exactly 11 characters that Long.parseLong accepts, so a leading sign passes,
     * e.g. "-1234567890"; a null name throws on length() before the try.
     */
    public static boolean isPhoneNumber(String name) {
        boolean result = false;
        if (name.length() == 11) {
            try {
                Long.parseLong(name);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Any string Long.parseLong accepts counts, including a leading sign; empty, null, non-digit
     * or out-of-range values throw inside the try and give false.
     */
    public static boolean isAllNumber(String name) {
        boolean result = false;
        try {
            Long.parseLong(name);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
    
    public static void dout(String TAG, String content) {
        if (DEVELOPMENT_LOGGING_ENABLED) {
            try {
                // Frame 0 of a fresh Throwable is this method and frame 1 its caller, so the
                // caller's method name ends up in the log line; appendLogInfo does not place
                // className in the output.
                Throwable ex = new Throwable();
                StackTraceElement el = ex.getStackTrace()[1];
                String className = el.getClassName();
                String methodName = el.getMethodName();
                Log.v(TAG, appendLogInfo(className, methodName, content));
            } catch (Exception e) {
            }
            
        }
    }
    
    public static void dout(String content) {
        if (DEVELOPMENT_LOGGING_ENABLED) {
            try {
                // Logs the content at info level under a fixed tag with a "##" prefix, without the
                // thread or method decoration of the other overload.
                Log.i("NearMeOauth", "##"+content);
            } catch (Exception e) {
            }
            
        }
    }
    
    public static String appendLogInfo(String className, String method, String content) {
        // Example: thread "main", method "run" and content "x" give "main::::run:::x".
        return new StringBuilder(Thread.currentThread().getName()).append(":")
                .toString()
                + SEP_TAG
                + method + SEP_TAG + content;
    }

    public static String[] getGameVersionName(Context ctx, String packageName) {
        String[] values = null;
        if (packageName != null) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
                String versionName;
                int versionCode;
                // Flags 0 requests no extra package data; an uninstalled package throws
                // NameNotFoundException, which is caught so the result stays null.
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;

                // Index 0 is versionName, which may be null, and index 1 is versionCode as a
                // decimal string.
                values = new String[] {
                        versionName,
                        versionCode+""
                };
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        // Null for a null package name or any lookup failure.
        return values;
    }

    public static void makeToast(String content, Context context) {
        try {
            // Exceptions are swallowed, e.g. Toast.makeText throws when called on a thread without
            // a Looper.
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
    
    /**
     * Maps result codes to display text; codes 1003–1007 are the ones changeCauseToCode returns.
     * Any code not listed gets the same text as 1007.
     */
    public static String getStringByCode(int code) {
        String result = null;
        switch (code) {
            case 1001:
                result = "正常";
                break;
            case 1002:
                result = "未登录";
                break;
            case 1003:
                result = "网络异常";
                break;

            case 1004:
                result = "系统内部错误";
                break;

            case 1005:
                result = "Token过期";
                break;

            case 1006:
                result = "请求错误";
                break;

            case 1007:
                result = "未知错误";
                break;

            case 1008:
                result = "用户取消";
                break;
            case 2001:
                result = "已经登录";
                break;
            case 4001:
                result = "充值失败";
                break;

            case 5001:
                result = "N豆不足";
                break;

            case 3001:
                result = "用户余额不足";
                break;
            case 5002:
                result = "订单重复";
                break;
            default:
                result = "未知错误";
                break;
        }
        return result;
    }
    
	public static boolean isPayOK(String response) {
		try {
			PayResult payResult = JsonParser.getPayResult(response);
			// A parse that returns null fails the first check; a null pay_result field throws and
			// is caught, giving false. The match ignores case, so "SUCCESS" also counts.
			if (payResult != null
					&& payResult.pay_result.equalsIgnoreCase("success")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static String getUid(Context ctx) {
        Cursor cur = null;
        try {
            // A non-empty token from AccountAgent is returned directly as the uid, skipping the
            // content provider and AccountManager.
            String token = AccountAgent.getTokenByProvider(ctx);
            
            if (!TextUtils.isEmpty(token)) {
                return token;
            }

            String uid;
            try {
                // Takes column 1 of the first row. A null cursor, an empty cursor or a missing
                // column throws, which sends control to the AccountManager fallback in the catch.
                cur = ctx.getContentResolver().query(
                        Uri.parse("content://com.oppo.usercenter.accountinfo"),
                        null, null, null, null);
                cur.moveToFirst();
                uid = cur.getString(1);
            } catch (Exception e) {
                // account provider unavailable: read the uid from the system account
                try {
                    // Like the check on the provider result below, an empty or "0" uid gives null.
                    initMainAccount(ctx);
                    if (mainAccount == null) {
                        return null;
                    }
                    AccountManager am = AccountManager.get(ctx);
                    uid = am.getUserData(mainAccount, USERDATA_UID);
                    return TextUtils.isEmpty(uid) || uid.equals("0") ? null : uid;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
            // "0" is treated like an empty uid; the second fallback returns null unless the main
            // account's stored uid is non-empty and not "0".
            if (TextUtils.isEmpty(uid) || uid.equals("0")) {
                try {
                    initMainAccount(ctx);
                    if (mainAccount != null) {
                        AccountManager am = AccountManager.get(ctx);
                        uid = am.getUserData(mainAccount, USERDATA_UID);
                        if (TextUtils.isEmpty(uid) || uid.equals("0"))
                            return null;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            return uid;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns inside the nested catch blocks, so
            // the cursor is closed whenever the query succeeded.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                }
            }
        }
    }
	/**
	 * Clears mainAccount before scanning, so an account found by an earlier call never survives.
	 * The first account, in AccountManager order, whose flag equals "true" wins.
	 */
	public static void initMainAccount(Context ctx) {
        AccountManager am = AccountManager.get(ctx);
        Account[] accounts = am.getAccountsByType(Util.ACCOUNT_TYPE);
        mainAccount = null;
        for (Account account : accounts) {
            String flag = am.getUserData(account, USERDATA_MAIN_ACCOUNT);
            if (flag != null && FLAG_USERDATA_MAIN_ACCOUNT.equals(flag)) {
                mainAccount = account;
                break;
            }
        }
    }
	
	public static String getPhoneImsi(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// Returns "0" instead of null or empty when no subscriber id is available.
		if (TextUtils.isEmpty(imsi)) {
			imsi = "0";
		}
		return imsi;
	}

	public static String getPhoneImei(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telManager.getDeviceId();
		if (TextUtils.isEmpty(imei)) {
			imei = "0";
		}
		return imei;
	}
	
	public static String getChannel(Context context) {
		return getChannelByCode(context);
	}
	
	/**
	 * Reads the whole "channel" asset in 128-byte chunks, Base64-decodes it, builds a string with
	 * the platform default charset and trims it.
	 */
	public static String getChannelByCode(Context context) {
		try {
			InputStream in = context.getAssets().open("channel");
			byte[] tmp = new byte[128];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			while (true) {
				int count = in.read(tmp);
				if (count == -1) {
					break;
				}
				out.write(tmp, 0, count);
			}
			
			byte[] encodedData = out.toByteArray();
			out.flush();
			in.close();
			out.close();
			byte[] decodedData = Base64.decodeBase64(encodedData);
			String channel = new String(decodedData);
			channel = channel.trim();
			// The length test catches an empty or whitespace-only asset. A missing asset or a read
			// failure also falls back to EnvConstants.CHANNEL, as text, in the catch below.
			if (channel == null || channel.length() <= 0) {
				channel = EnvConstants.CHANNEL + "";
			}
			return channel;
		}catch(Exception e) {
			return EnvConstants.CHANNEL + "";
		}
	}
	
	/**
	 * Starts at 1004, and the status-code groups are checked before the cause. Example: status
	 * 4005 gives 1006, status 6002 gives 1005, and status 5000 gives 1004 whatever the cause.
	 */
	public static int changeCauseToCode(NearMeException e) {
		int code = 1004;
		int statusCode = e.statusCode;
		Exception ex = e.getmCause();
		String json = e.getMessage();
		
		if((statusCode == 4008) || (statusCode == 4004)
				|| (statusCode == 4007) || (statusCode == 4005)
				|| (statusCode == 4006)) {
			//api call failure
			code = 1006;
		}else if (statusCode == 5000) {
			//system internal error
			code = 1004;
		}else if((statusCode == 6001) || (statusCode == 6002) || 
				(statusCode == 6003) || (statusCode == 6004) ||
				(statusCode == 4002) || (statusCode == 4003) ||
				(statusCode == 3012) || (statusCode == 3013) ||
				(statusCode == 8001)){
			//token expire.
			code = 1005;
		}else {
			if(ex == null){
				// With no cause, a status other than -1 plus a non-null message gives 1006; status
				// -1 or a null message gives 1007.
				if((statusCode != -1) && (json != null)) {
					code = 1006;
				}else {
					code = 1007;
				}
			}else {
				// UnknownHostException, SocketTimeoutException, SocketException and
				// ConnectException all extend IOException, so the IOException test alone decides.
				// Any other cause, such as a runtime exception, gives 1004.
				if(ex instanceof UnknownHostException || ex instanceof SocketTimeoutException 
						|| ex instanceof IOException || ex instanceof SocketException || ex instanceof ConnectException) {
					//network exception.
					code = 1003;
				}else {
					code = 1004;
				}
			}
		}
		
		return code;
	} 
}
