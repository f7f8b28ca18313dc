/*
 * Static settings read across the SDK: the log tag, debug flag, app key and secret, SDK version,
 * request timeout and app code, most of them mutable.
 */
package com.nearme.oauth.util;

public class Constants {
	
    public static final String TAG = "NearMeOauth";
    
    public static boolean DEBUG = false;
    
    public static String APP_KEY = "YOUR_APP_KEY";
    
    public static String APP_SECRET = "YOUR_APP_SECRET";
    
    public static String SDK_VERSION = "1.2";
    
    public static int request_time_out = 15000;
    
    public static int APP_CODE = 1001;
    
}
