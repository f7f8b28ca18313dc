/*
 * Records each share (package, content and the place it was shared to) as a share row;
 * HttpThread's task 5 uploads the rows.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;

public class SharedAgent {

    public static void shared(Context context, int packageId, int contentId, int spaceId) {
        new RecordThread(context, packageId, contentId, spaceId, TimeInfoHelper.getFormatTime(),
                Constants.FUNC_SHARED).start();
    }

    public static void recordEvent(Context context, int pid, int cid, int shareto, String time)
            throws Exception {
        DBUtil.addSharedLog(context, pid, cid, shareto, time);
    }

    /**
     * Removes only rows outside the seven-day window.
     */
    public static void clearLog(Context context) throws Exception {
        DBUtil.clearInvalidSharedLog(context);
    }
}
