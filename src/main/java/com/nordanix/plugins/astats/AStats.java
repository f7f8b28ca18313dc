/*
 * Records whether the plugin runs in debug mode. init logs the version and sets a shared static
 * flag from the caller, falling back to whether a marker file exists on external storage; isDebug
 * reads that flag.
 */
package com.nordanix.plugins.astats;

import android.os.Environment;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AStats
{
    private static final String VERSION = "2.5.6";

    private static final XLogger log = XLoggerFactory.getXLogger(AStats.class);
    private static boolean debug;

    public static void init(final boolean debugFlag)
    {
        log.info("AStats Version: {}", VERSION);
        debug = debugFlag;
        // A true debugFlag skips the file check, so the marker file can only turn debug on, never
        // off.
        if (!debug)
        {
            // check .gludebug file
            final File f = new File(Environment.getExternalStorageDirectory(), ".gludebug");
            debug = f.exists();
        }
    }

    /**
     * Log debug message
     * 
     * @param msg
     */
    public static void log(String msg)
    {
        log.debug(msg);
    }

    /**
     * Flag use for indicating debug or release mode
     * 
     * @return true for debug, false for release
     */
    public static boolean isDebug()
    {
        return debug;
    }
}
