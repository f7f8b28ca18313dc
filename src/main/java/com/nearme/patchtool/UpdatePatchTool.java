/*
 * Builds a new APK from the currently installed APK plus a patch file. createPatchedFile looks up
 * this package's installed source path and requires the patch to exist. It then passes the old,
 * target and patch paths to createNewPatchedFile, which assembles a tab-separated "bspatch"
 * command line for Patch.fnExecute. A zero result returns the target file and deletes the patch;
 * anything else, including exceptions, returns null.
 */
package com.nearme.patchtool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Patch worker
 */
public class UpdatePatchTool {

    /**
     * Create patched installation apk
     * 
     * @param context
     * @param targetFile
     * @param upgradepatchFile
     * @return null cannot create new apk file; otherwise, means new apk file
     *         created
     */
    public static File createPatchedFile(Context context, File targetFile,
            File upgradepatchFile) {
        File resultPackageFile = null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the app's own package info cannot be read, no patch is attempted and null is
        // returned.
        if (packageInfo != null) {
            try {
                File oldPackageFile = new File(
                        packageInfo.applicationInfo.sourceDir);

                if (!upgradepatchFile.exists()) {
                    return null;
                }
                if (createNewPatchedFile(oldPackageFile.getAbsolutePath(),
                        targetFile.getAbsolutePath(),
                        upgradepatchFile.getAbsolutePath())) {
                    resultPackageFile = targetFile;
                    // The patch is deleted only after a successful run; a failed run leaves it in
                    // place.
                    upgradepatchFile.delete();
                }
            } catch (Exception e) {
                resultPackageFile = null;
                e.printStackTrace();
            }
        }
        return resultPackageFile;
    }

    private static boolean createNewPatchedFile(String oldFile, String newFile,
            String patchFile) {

        boolean status = true;
        String stCommandLine = "bspatch";
        String[] strCmds = new String[3];
        strCmds[0] = oldFile;
        strCmds[1] = newFile;
        strCmds[2] = patchFile;
        // Each path is prefixed with a tab, giving "bspatch\t<old>\t<new>\t<patch>" in that fixed
        // order.
        for (int i = 0; i < strCmds.length; i++) {
            stCommandLine += "\t" + strCmds[i];
        }

        int ret = Patch.fnExecute(stCommandLine);

        // Any nonzero return code counts as failure.
        if (ret != 0) {

            status = false;
        }
        return status;
    }
}
