/*
 * One flagged app as the scans report it: its display name, package, APK path and the details of
 * what was found in it.
 */
package com.misarel.acsdk.api;

public class CheatingItem {
    public String apkName;
    public String pkgName;
    public String filePath;
    public String details;
}
