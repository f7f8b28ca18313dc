/*
 * Counts user actions per action code and hour: each call adds one to the actions row of that
 * code and hour stamp (yyyyMMddHH), which is sent as its span_time by HttpThread's task 4.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;

public class UserActionAgent {

    public static void userAction(Context context, int action) {
        new RecordThread(context, action, TimeInfoHelper.getFormatDayTime(), Constants.FUNC_ACTION)
                .start();
    }

    public static void recordEvent(Context context, int actCode, String time) throws Exception {
        DBUtil.addActions(context, actCode, time);
    }

    /**
     * Removes only rows outside the seven-day window.
     */
    public static void clearLog(Context context) throws Exception {
        DBUtil.clearInvalidActionLog(context);
    }
}
