/*
 * Records each special click (content id, event code and position) as a special_click row;
 * HttpThread's task 6 uploads the rows.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;

public class SpecialClickAgent {

    /**
     * The event code is stored as the desc column and the position as the type column.
     */
    public static void specialClick(Context context, String cid, String eventCode, String position) {
        new RecordThread(context, cid, eventCode, position, TimeInfoHelper.getFormatTime(),
                Constants.FUNC_SPECIALCLICK).start();
    }

    public static void recordEvent(Context context, String categoryID, String desc, String type,
            String time) throws Exception {
        DBUtil.addSpecialClickLog(context, categoryID, desc, type, time);
    }

    /**
     * Removes only rows outside the seven-day window.
     */
    public static void clearLog(Context context) throws Exception {
        DBUtil.clearInvalidSpecialClickLog(context);
    }
}
