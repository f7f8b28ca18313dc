/*
 * Records each start of the host app as an app_start row holding the ssoid and the start time;
 * HttpThread's task 3 uploads the rows.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.provider.AccountProvider;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;

public class AppStartAgent {

    /**
     * The time is taken on the caller's thread; the row is written by a RecordThread.
     */
    public static void appStart(Context context) {
        new RecordThread(context, TimeInfoHelper.getFormatTime(), Constants.FUNC_APPSTART).start();
    }

    /**
     * The ssoid is the one stored through MobileClickAgent.setSsoID, or the one of the account
     * found on the device when none was stored.
     */
    public static void recordEvent(Context context, String time) throws Exception {
        DBUtil.addAppStart(context, AccountProvider.getSsoid(context), time);
    }

    /**
     * Removes only rows outside the seven-day window; rows still to be sent stay.
     */
    public static void clearLog(Context context) throws Exception {
        DBUtil.clearInvalidAppStartLog(context);
    }
}
