/*
 * Thin wrappers that write a message to the Android log at error, debug or warning level.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Utils;

import android.util.Log;

public class Debug {

    public static boolean debug = false;
    /**
     * Every message logged here carries this tag, so filtering the log by it shows all of the
     * plugin's output.
     */
    public static final String TAG = "ASyvotiaSDKManager";

    public static void setDebug(boolean debug) {
    	Debug.debug = debug;
    }


    public static void LogError(String messgae) {
    	if(true) {
    		Log.e(TAG, messgae);
    	}
    }
    
    public static void LogDebug(String messgae) {
    	if(true) {
    		Log.d(TAG, messgae);
    	}
    }
    
    public static void LogWarning(String messgae) {
    	if(true) {
    		Log.w(TAG, messgae);
    	}
    }

}
