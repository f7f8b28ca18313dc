/*
 * Counts clicks per action code, position, extra text and hour in the act_location table;
 * HttpThread's task 7 uploads the rows.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;

public class GameCenterClickAgent {

    public static void gameCenterClick(Context context, int code, int place, String content) {
        new RecordThread(context, code, place, content, TimeInfoHelper.getFormatDayTime(),
                Constants.FUNC_GAMECENTERCLICK).start();
    }

    public static void recordEvent(Context context, int code, int position, String other,
            String time) throws Exception {
        DBUtil.addActLocations(context, code, position, other, time);
    }

    /**
     * Removes only rows outside the seven-day window.
     */
    public static void clearLog(Context context) throws Exception {
        DBUtil.clearInvalidActLocationsLog(context);
    }
}
