/*
 * Reads facts about the host app that go into the upload headers and the preference file names:
 * its package name, version name and the channel it was packed for.
 */
package com.oppo.statistics.helper;

import android.content.Context;
import android.util.Base64;

import com.oppo.common.EnvConstants;
import com.oppo.statistics.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ApkInfoHelper {

    /**
     * Never null: callers compare it with equals and build preference names from it.
     */
    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName != null ? packageName : "";
    }

    /**
     * The versionName from the package manager, or "" when it is missing or cannot be read.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return versionName != null ? versionName : "";
    }

    /**
     * The channel from the Base64-encoded "channel" asset; when the asset is missing, unreadable
     * or empty, EnvConstants.CHANNEL as text.
     */
    public static String getChannel(Context context) {
        String channel = EnvConstants.CHANNEL + "";
        try {
            InputStream in = context.getAssets().open("channel");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            String decoded = new String(Base64.decode(out.toByteArray(), Base64.DEFAULT), "UTF-8").trim();
            if (decoded.length() > 0) {
                channel = decoded;
            }
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return channel;
    }
}
