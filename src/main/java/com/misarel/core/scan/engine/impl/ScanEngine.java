/*
 * Checks one installed app against the signature library files/main.svd that the update
 * downloads. The library is a UTF-8 properties file: each key is the lower-case hex MD5 of a flagged
 * APK file and its value the name reported for it. The library is read again whenever the file
 * changes. scan never throws.
 */
package com.misarel.core.scan.engine.impl;

import android.content.Context;

import com.misarel.core.scan.ScanItem;
import com.misarel.update.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ScanEngine {
    /** The app matches a signature; its details hold the signature's name. */
    private static final int FOUND = 1;
    private static final int CLEAN = 0;
    /** No library, or the APK cannot be read. */
    private static final int ERROR = -1;

    private static ScanEngine instance;
    private final File library;
    private Properties signatures = new Properties();
    private long loadedModified = -1;
    private long loadedLength = -1;

    private ScanEngine(Context context) {
        library = new File(context.getFilesDir(), "main.svd");
    }

    public static synchronized ScanEngine getInstance(Context context) {
        if (instance == null) {
            instance = new ScanEngine(context.getApplicationContext());
        }
        return instance;
    }

    public int scan(ScanItem item) {
        try {
            Properties current = signatures();
            if (current.isEmpty() || item.getFilePath() == null) {
                return ERROR;
            }
            String md5 = Md5Util.md5Hex(new FileInputStream(item.getFilePath()));
            if (md5 == null) {
                return ERROR;
            }
            String name = current.getProperty(md5);
            if (name == null) {
                return CLEAN;
            }
            item.setDetails(name);
            return FOUND;
        } catch (Exception e) {
            return ERROR;
        }
    }

    private synchronized Properties signatures() {
        long modified = library.lastModified();
        long length = library.length();
        if (modified != loadedModified || length != loadedLength) {
            Properties loaded = new Properties();
            try {
                FileInputStream in = new FileInputStream(library);
                try {
                    loaded.load(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                loaded.clear();
            }
            signatures = loaded;
            loadedModified = modified;
            loadedLength = length;
        }
        return signatures;
    }
}
