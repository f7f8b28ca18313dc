/*
 * Thin wrappers that write a message to the Android log at error, debug or warning level, only
 * while debug is set.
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


    public static void LogError(String message) {
    	if(debug) {
    		Log.e(TAG, message);
    	}
    }
    
    public static void LogDebug(String message) {
    	if(debug) {
    		Log.d(TAG, message);
    	}
    }
    
    public static void LogWarning(String message) {
    	if(debug) {
    		Log.w(TAG, message);
    	}
    }

}
