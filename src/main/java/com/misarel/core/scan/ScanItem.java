/*
 * One installed app handed to the ScanEngine: its label, package and APK path, and the details the
 * engine fills in when the app matches a signature.
 */
package com.misarel.core.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ScanItem {
    private final String apkName;
    private final String pkgName;
    private final String filePath;
    private String details;

    public ScanItem(Context context, ApplicationInfo appInfo) {
        this.apkName = context.getPackageManager().getApplicationLabel(appInfo).toString();
        this.pkgName = appInfo.packageName;
        this.filePath = appInfo.sourceDir;
    }

    public String getApkName() {
        return apkName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
