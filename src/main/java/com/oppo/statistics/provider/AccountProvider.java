/*
 * Resolves the user id used as the ssoid for statistics, with "0" meaning unknown. getSsoid reads
 * the stored preference first and calls getExternalSsoid only when that holds "0", saving any
 * non-"0" result so later calls skip the lookup. getExternalSsoid picks one source. It uses the
 * account service's token provider if that package is installed. Otherwise it uses the user-center
 * account-info provider when that package's versionCode is from 110 to 129, and otherwise the main
 * device account via AccountDataManager. Each path logs and swallows exceptions instead of
 * throwing.
 */
package com.oppo.statistics.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oppo.statistics.util.LogUtil;
import com.oppo.statistics.util.PrefUtil;

public class AccountProvider {
	public static void setSsoID(Context ctx, String userID){
		PrefUtil.setSsoID(ctx, userID);
		
    }
	
	public static String getSsoid(Context ctx) {
		String ssoid = "0";
		try {
			ssoid = PrefUtil.getSsoID(ctx);
			// Only the "0" default triggers the external lookup; an id already stored is returned
			// unchanged.
			if (ssoid.equals("0")) {
				ssoid = getExternalSsoid(ctx);
				// Only real ids are saved, so a lookup that yields "0" is tried again on the next
				// call.
				if (!ssoid.equals("0")) {
					PrefUtil.setSsoID(ctx, ssoid);
				}
			}
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		return ssoid;
	}
	
	public static String getExternalSsoid(Context ctx) {
		String ssoid = "0";
		try {
			if (hasServicePackage(ctx)) {
				ssoid = AccountProvider.getToken(ctx);
			} else {
				if (hasOldCenterPackage(ctx)) {
					ssoid = AccountProvider.getUid(ctx);
				} else {
					// AccountDataManager.getUid is called twice here, and each call rescans the
					// accounts; an empty result becomes "0".
					ssoid = (!(AccountDataManager.getUid(ctx).equals("")) ? AccountDataManager
							.getUid(ctx) : "0");
				}
			}
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		return ssoid;
	}
	
	private static boolean hasServicePackage(Context ctx) {
		boolean installed = false;
		String packageName = "com.oppo.service.account";
		try {
			// GET_UNINSTALLED_PACKAGES also matches a package removed with its data kept; reaching
			// the next line means the lookup succeeded.
			ctx.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("NearMeStatistics", e);
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		return installed;
	}

	
	private static boolean hasOldCenterPackage(Context ctx) {
		try {
			boolean hasOldCenterPackage = false;
			String packageName = "com.oppo.usercenter";

			ctx.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);  
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0); 

			// The range is half-open: versionCode 110 through 129 counts, so 130 or later, or
			// below 110, falls through to the device-account path.
			if (packageInfo.versionCode < 130 && packageInfo.versionCode >= 110) {
				hasOldCenterPackage= true;
			}

			return hasOldCenterPackage;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("NearMeStatistics", e);

		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		return false;

	}
	
	public static String getToken(Context ctx) {
		Cursor cursor = null;
		String token;
		try {

			cursor = ctx.getContentResolver().query(Uri.parse("content://com.oppo.service.account.tokenprovider"),
					null, null, null, null);
			// Only the first row's first column is read; with no rows or no cursor, the read
			// throws, and the catch leads to "0".
			cursor.moveToFirst();

			token = cursor.getString(0);

			if (TextUtils.isEmpty(token)) {
				return "0";
			}

			return token;
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		} finally {
			// Closing in finally releases the cursor on every exit, including the early "0" return
			// and the exception path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return "0";

	}

	public static String getUid(Context context) {
		String uid = "0";

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://com.oppo.usercenter.accountinfo"), null, null, null, null);
			cursor.moveToFirst();
			// Column 1 holds the uid; a "-1" there is normalized to "0", the same as an empty
			// value.
			uid = cursor.getString(1);
			if (TextUtils.isEmpty(uid)) {
				return "0";

			}
			if (uid.equals("-1")) {
				uid = "0";
			}

		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return uid;
	}
	
	
}
