/*
 * Handles the package-added broadcasts that AcUtil.startInstallMonitor registers and checks the
 * new package the same two ways as AcUtil. It first looks up the name in the shared
 * AcUtil.localMap, loading that from pksvd when it is empty, and runs a ScanEngine scan only when
 * the name is not listed. A hit is sent to StreamSaver in mode 1 as a one-item list and passed to
 * AcUtil.mListener when one is set. It never exits the process.
 */
package com.misarel.acsdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misarel.core.scan.ScanItem;
import com.misarel.core.scan.engine.impl.ScanEngine;
import com.misarel.update.StreamSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class InstallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            String pksvdPath = "";
            // Same lazy load as in AcUtil, so whichever runs first fills the shared map for both.
            if (AcUtil.localMap.isEmpty()){
                try {
                    pksvdPath = context.getFilesDir() + "/pksvd";
                    if (!(new File(pksvdPath)).exists()){
                        StreamSaver.saveStream(context, context.getAssets().open("pksvd"), "pksvd");
                    }
                    FileInputStream fileStream = context.openFileInput("pksvd");
                    try {
                        ObjectInputStream stream = new AcUtil.PksvdInputStream(fileStream);
                        AcUtil.localMap = (Map) stream.readObject();
                    } finally {
                        fileStream.close();
                    }
                } catch (Exception e) {
                    context.deleteFile("pksvd");
                }
            }

            // The package name follows the last ':' of "package:<name>"
            String[] dataParts = intent.getData().toString().split(":");
            // For data package:com.example.app the split gives two parts, and the last one,
            // com.example.app, is taken.
            String packageName = dataParts[(-1 + dataParts.length)];

            if (AcUtil.localMap.containsKey(packageName)){
                CheatingItem item = new CheatingItem();
                item.apkName = (String) AcUtil.localMap.get(packageName);
                item.pkgName = packageName;
                // A name hit has no path looked up, so it is left empty.
                item.filePath = "";
                item.details = (String) AcUtil.localMap.get(packageName);
                List list = new ArrayList<>();
                list.add(item);
                StreamSaver.startUpdate(context, null, 1, list);
                if (AcUtil.mListener != null){
                    AcUtil.mListener.findOne(item);
                }
            } else {
                try {
                    // Throws NameNotFoundException if the package cannot be resolved, and that
                    // case is only printed, never reported.
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    ScanItem mScanItem = new ScanItem(context, appInfo);

                    int ret = ScanEngine.getInstance(context).scan(mScanItem);
                    // Only a result of 1 counts as a hit, as in AcUtil.
                    if (ret == 1){
                        CheatingItem item = new CheatingItem();
                        item.apkName = mScanItem.getApkName();
                        item.pkgName = mScanItem.getPkgName();
                        item.filePath = mScanItem.getFilePath();
                        item.details = mScanItem.getDetails();
                        List list = new ArrayList<>();
                        list.add(item);
                        StreamSaver.startUpdate(context, null, 1, list);

                        if (AcUtil.mListener != null){
                            AcUtil.mListener.findOne(item);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
