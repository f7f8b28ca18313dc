/*
 * Scans installed or running apps in two ways and collects each hit as a CheatingItem. It first
 * looks up package names in a map loaded from the serialized file pksvd, and only if that finds
 * nothing does it run a ScanEngine scan on each app. Hits go to StreamSaver.startUpdate in mode 1,
 * or in kill mode the first hit ends the process with System.exit(0). The static localMap is
 * filled lazily and shared with InstallReceiver, whose package-added broadcasts are started by
 * startInstallMonitor and stopped by stopInstallMonitor. update runs StreamSaver in mode 0 with a
 * wrapped listener.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misarel.core.scan.ScanItem;
import com.misarel.core.scan.engine.impl.ScanEngine;
import com.misarel.update.StreamSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcUtil {
    /**
     * Listener told by InstallReceiver about each flagged newly added package; set by
     * startInstallMonitor and cleared by stopInstallMonitor.
     */
    static AcInstallListener mListener = null;
    /**
     * Receiver currently registered for package-added broadcasts, or null; kept so that a later
     * start can unregister the previous one before registering a new one.
     */
    private static InstallReceiver mApkReceiver = null;
    /**
     * Maps a package name to a String description and is shared with InstallReceiver; it stays
     * empty until pksvd is read successfully, so an empty map triggers another load attempt on the
     * next call.
     */
    static Map localMap = new HashMap();

    /**
     * Reads pksvd, which holds a HashMap of String to String, and refuses any other class in the
     * file before it is built, since the file may come from the network.
     */
    static final class PksvdInputStream extends ObjectInputStream {
        PksvdInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!desc.getName().equals(HashMap.class.getName())) {
                throw new InvalidClassException(desc.getName(), "not allowed in pksvd");
            }
            return super.resolveClass(desc);
        }
    }

    /**
     * Returns the list of hits for the chosen range; with isKill true the process exits at the
     * first hit, so a returned list can then only hold the placeholder item.
     */
    private static List handleApps(Context context, ScanRange type, Boolean isKill) {
        List list = new ArrayList<>();
        List installedApps = context.getPackageManager().getInstalledApplications(0);
        // A list of one app or none is taken to mean the package list is hidden from this app, so
        // a placeholder item with a warning text is reported instead of scanning, and isKill does
        // not apply here.
        if (installedApps.size() <= 1) {
            CheatingItem item = new CheatingItem();
            item.apkName = "未知";
            item.pkgName = "未知";
            item.filePath = "未知";
            item.details = "本程序的权限疑被禁用，无法进行正常查杀，存在高风险！";
            list.add(item);

            StreamSaver.startUpdate(context, null, 1, list);
        } else {
            String pksvdPath = "";
            // Loaded at most once per process; a failed load leaves the map empty, so the next
            // call tries again.
            if (localMap.isEmpty()){
                try {
                    // When the copy in the private files directory is missing, it is first written
                    // out from the bundled asset so that openFileInput below can find it.
                    pksvdPath = context.getFilesDir() + "/pksvd";
                    if (!(new File(pksvdPath)).exists()){
                        StreamSaver.saveStream(context, context.getAssets().open("pksvd"), "pksvd");
                    }
                    FileInputStream fileStream = context.openFileInput("pksvd");
                    try {
                        ObjectInputStream stream = new PksvdInputStream(fileStream);
                        localMap = (Map) stream.readObject();
                    } finally {
                        fileStream.close();
                    }
                } catch (Exception e) {
                    // An unreadable copy is removed so the next attempt copies the asset again;
                    // meanwhile the map stays empty, name lookups match nothing, and only the
                    // ScanEngine pass can find hits.
                    context.deleteFile("pksvd");
                }
            }

            // Every range runs a cheap name lookup first and a per-app ScanEngine scan only when
            // that found nothing, so a single name hit skips the engine scan for all apps.
            if (type == ScanRange.ALL) {
                for (int i=0;i<installedApps.size();i++){
                    ApplicationInfo appInfo = (ApplicationInfo) installedApps.get(i);
                    // The host app itself is never reported.
                    if (appInfo.packageName.equals(context.getPackageName())){
                        continue;
                    }

                    //检测包名
                    if (localMap.containsKey(appInfo.packageName)){
                        if (isKill){
                            System.exit(0);
                        } else {
                            CheatingItem item = new CheatingItem();
                            // The map value serves as both the display name and the details.
                            item.apkName = (String) localMap.get(appInfo.packageName);
                            item.pkgName = appInfo.packageName;
                            item.filePath = appInfo.sourceDir;
                            item.details = (String) localMap.get(appInfo.packageName);
                            list.add(item);
                        }
                    }

                }

                //用包名检测不到，再全部遍历检测
                if (list.size() == 0){
                    for (int i = 0; i < installedApps.size(); i++) {
                        ApplicationInfo appInfo = (ApplicationInfo) installedApps.get(i);
                        if (appInfo.packageName.equals(context.getPackageName()))
                            continue;
                        ScanItem mScanItem = new ScanItem(context, appInfo);
                        // Only a result of 1 counts as a hit; any other value leaves the app
                        // unreported.
                        int result = ScanEngine.getInstance(context).scan(mScanItem);
                        if (result == 1){
                            if (isKill){
                                System.exit(0);
                            } else {
                                CheatingItem item = new CheatingItem();
                                item.apkName = mScanItem.getApkName();
                                item.pkgName = mScanItem.getPkgName();
                                item.filePath = mScanItem.getFilePath();
                                item.details = mScanItem.getDetails();
                                list.add(item);
                            }
                        }
                    }
                }
            }

            else if (type == ScanRange.THIRD) {
                // Non-system apps other than this one are gathered here so the engine pass reuses
                // the filtered list; for example, 120 installed apps with 80 flagged FLAG_SYSTEM
                // leave 39 entries when this app is among the other 40.
                List installThirdList = new ArrayList();
                for (int i=0;i<installedApps.size();i++){
                    ApplicationInfo appInfo = (ApplicationInfo) installedApps.get(i);
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !appInfo.packageName.equals(context.getPackageName())) {
                        installThirdList.add(appInfo);

                        //检测包名
                        if (localMap.containsKey(appInfo.packageName)){
                            if (isKill){
                                System.exit(0);
                            } else {
                                CheatingItem item = new CheatingItem();
                                item.apkName = (String) localMap.get(appInfo.packageName);
                                item.pkgName = appInfo.packageName;
                                item.filePath = appInfo.sourceDir;
                                item.details = (String) localMap.get(appInfo.packageName);
                                list.add(item);
                            }
                        }
                    }
                }

                if (list.size() == 0){
                    for (int i = 0; i < installThirdList.size(); i++) {
                        ApplicationInfo appInfo = (ApplicationInfo) installThirdList.get(i);
                        if (appInfo.packageName.equals(context.getPackageName()))
                            continue;
                        ScanItem mScanItem = new ScanItem(context, appInfo);
                        int result = ScanEngine.getInstance(context).scan(mScanItem);
                        if (result == 1){
                            if (isKill){
                                System.exit(0);
                            } else {
                                CheatingItem item = new CheatingItem();
                                item.apkName = mScanItem.getApkName();
                                item.pkgName = mScanItem.getPkgName();
                                item.filePath = mScanItem.getFilePath();
                                item.details = mScanItem.getDetails();
                                list.add(item);
                            }
                        }
                    }
                }
            }

            else if (type == ScanRange.RUNNING) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Each running process can list several packages in pkgList and each is checked on
                // its own, so a package that appears in two processes can be reported twice.
                List run = am.getRunningAppProcesses();
                for (int i = 0; i < run.size(); i ++) {
                    ActivityManager.RunningAppProcessInfo appProcess  = (ActivityManager.RunningAppProcessInfo) run.get(i);
                    for (int j=0;j<appProcess.pkgList.length;j++){
                        //检测进程
                        if (localMap.containsKey(appProcess.pkgList[j])){
                            if (isKill){
                                System.exit(0);
                            } else {
                                CheatingItem item = new CheatingItem();
                                item.apkName = (String) localMap.get(appProcess.pkgList[j]);
                                item.pkgName = appProcess.pkgList[j];
                                // No ApplicationInfo is looked up in the name pass, so the path is
                                // left empty.
                                item.filePath = "";
                                item.details = (String) localMap.get(appProcess.pkgList[j]);
                                list.add(item);
                            }
                        }
                    }
                }

                if (list.size() == 0){
                    for (int i = 0; i < run.size(); i ++) {
                        ActivityManager.RunningAppProcessInfo appProcess  = (ActivityManager.RunningAppProcessInfo) run.get(i);
                        for (int j=0;j<appProcess.pkgList.length;j++){
                            // Unlike the name pass above, the engine pass skips the host package.
                            if (appProcess.pkgList[j].equals(context.getPackageName()))
                                continue;
                            try {
                                // A package that cannot be resolved throws NameNotFoundException
                                // and is skipped after its stack trace is printed.
                                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo( appProcess.pkgList[j], 0);
                                ScanItem mScanItem = new ScanItem(context, appInfo);
                                int result = ScanEngine.getInstance(context).scan(mScanItem);
                                if (result == 1){
                                    if (isKill){
                                        System.exit(0);
                                    } else {
                                        CheatingItem item = new CheatingItem();
                                        item.apkName = mScanItem.getApkName();
                                        item.pkgName = mScanItem.getPkgName();
                                        item.filePath = mScanItem.getFilePath();
                                        item.details = mScanItem.getDetails();
                                        list.add(item);
                                    }

                                }

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Nothing is sent when the scan found no hits.
            if (list.size()>0){
                StreamSaver.startUpdate(context, null, 1, list);
            }

        }

        return list;
    }

    /**
     * Kill-mode entry that returns true when nothing was found; a hit ends the process before
     * returning, and the placeholder item for a hidden package list makes it return false.
     */
    public static boolean handleApps(Context context, ScanRange type) {
        return handleApps(context, type, true).size() <= 0;
    }

    /**
     * Report-mode entry that never exits and returns every hit for the range, possibly an empty
     * list.
     */
    public static List scanApps(Context context, ScanRange scanRange) {
        return handleApps(context, scanRange, false);
    }

    /**
     * 动态检测新安装的应用
     */
    public static void startInstallMonitor(Context context, AcInstallListener listener) {
        // The listener is replaced before the receiver is registered, so new broadcasts reach the
        // new listener.
        mListener = listener;
        try {
            // A receiver from an earlier call is unregistered first so that two receivers do not
            // both report one install; any exception from that is swallowed.
            if (mApkReceiver != null) {
                context.unregisterReceiver(mApkReceiver);
            }
        } catch (Exception e) {
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED broadcasts carry a package: URI as data, so without this scheme the filter
        // would not match them.
        filter.addDataScheme("package");
        mApkReceiver = new InstallReceiver();
        context.registerReceiver(mApkReceiver, filter);
    }

    public static void stopInstallMonitor(Context context) {
        try {
            // Does nothing when no monitor is running; the listener is cleared only together with
            // the receiver.
            if (mApkReceiver != null) {
                context.unregisterReceiver(mApkReceiver);
                mApkReceiver = null;
                mListener = null;
            }
        } catch (Exception e) {
        }
    }

    public static void update(Context context, AcUpdateListener listener) {
        // Mode 0 is passed with no item list, and completion is reported through the wrapped
        // listener.
        StreamSaver.startUpdate(context, new UpdateListenerWrapper(listener), 0, null);
    }
}
