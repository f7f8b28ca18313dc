/*
 * Picks the server base URL for login or billing requests from fixed tables, keyed by the channel
 * number in Constants.CurrentChannel and by whether Debug.debug is set. The lazily created
 * singleton holds no state of its own, so both getters read the two global values at call time,
 * and a change to either takes effect on the next call. Channels 1 through 9 each map to one
 * address per mode, and any other channel yields an empty string.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Constants;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;

public class BaseURLProcess {

    /**
     * Created by the first Instance() call and then returned on every later call.
     */
    private static BaseURLProcess _instance;
    
    public static BaseURLProcess Instance() {
        if (_instance == null) {
            _instance = new BaseURLProcess();
        }
        return _instance;
    }
    
    /**
     * Debug.debug chooses the staging table or the live table, then the channel switch picks the
     * entry. Example: with debug on and CurrentChannel 3, the first switch returns its case 3
     * address. The channel 1 entries carry an extra path segment after the host, unlike the
     * others, so a caller appending a path cannot assume a bare host.
     */
    public String GetLoginBaseURL(){
        if (Debug.debug) {
            switch (Constants.CurrentChannel) {
                case 1:
                    return "http://auth-c1.staging.example/qihooserver/qihoo/";
                case 2:
                    return "http://auth-c2.staging.example/";
                case 3:
                    return "http://auth-c3.staging.example/";
                case 4:
                    return "http://auth-c4.staging.example/";
                case 5:
                    return "http://auth-c5.staging.example/";
                case 6:
                    return "http://auth-c6.staging.example/";
                case 7:
                    return "http://auth-c7.staging.example/";
                case 8:
                    return "http://auth-c8.staging.example/";
                case 9:
                    return "http://auth-c9.staging.example/";
                default:
                    // A channel outside 1..9 leaves the switch and reaches the empty-string return
                    // below rather than throwing.
                    break;
            }
        } else {
            switch (Constants.CurrentChannel) {
                case 1:
                    return "http://auth-c1.live.example/qihooserver/qihoo/";
                case 2:
                    return "http://auth-c2.live.example/";
                case 3:
                    return "http://auth-c3.live.example/";
                case 4:
                    return "http://auth-c4.live.example/";
                case 5:
                    return "http://auth-c5.live.example/";
                case 6:
                    return "http://auth-c6.live.example/";
                case 7:
                    return "http://auth-c7.live.example/";
                case 8:
                    return "http://auth-c8.live.example/";
                case 9:
                    return "http://auth-c9.live.example/";
                default:
                    break;
            }
        }
        
        // An empty string signals that no address is known for the current channel and mode.
        return "";
    }
    
    /**
     * Same selection as GetLoginBaseURL but over the billing addresses; each method has its own
     * pair of switches, so a new channel must be added to all four.
     */
    public String GetBillingBaseURL(){
        if (Debug.debug) {
            switch (Constants.CurrentChannel) {
                case 1:
                    return "http://pay-c1.staging.example/qihooserver/qihoo/";
                case 2:
                    return "http://pay-c2.staging.example/";
                case 3:
                    return "http://pay-c3.staging.example/";
                case 4:
                    return "http://pay-c4.staging.example/";
                case 5:
                    return "http://pay-c5.staging.example/";
                case 6:
                    return "http://pay-c6.staging.example/";
                case 7:
                    return "http://pay-c7.staging.example/";
                case 8:
                    return "http://pay-c8.staging.example/";
                case 9:
                    return "http://pay-c9.staging.example/";
                default:
                    break;
            }
        } else {
            switch (Constants.CurrentChannel) {
                case 1:
                    return "http://pay-c1.live.example/qihooserver/qihoo/";
                case 2:
                    return "http://pay-c2.live.example/";
                case 3:
                    return "http://pay-c3.live.example/";
                case 4:
                    return "http://pay-c4.live.example/";
                case 5:
                    return "http://pay-c5.live.example/";
                case 6:
                    return "http://pay-c6.live.example/";
                case 7:
                    return "http://pay-c7.live.example/";
                case 8:
                    return "http://pay-c8.live.example/";
                case 9:
                    return "http://pay-c9.live.example/";
                default:
                    break;
            }
        }
        return "";
    }
}
