/*
 * Records each download as a download row; HttpThread's task 8 uploads the rows as JSON.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;

public class DownloadAgent {

    /**
     * The arguments map in order onto productId, productDesc, sourceCode, sourceVersion,
     * categoryId, chargeType and clickIndex; the visit time is now.
     */
    public static void downloaded(Context context, String cid, String descriptionCode,
            String packageName, String packageVersion, String packageSize, int isMoney,
            int packageType) {
        new RecordThread(context, cid, descriptionCode, packageName, packageVersion, packageSize,
                isMoney, packageType, TimeInfoHelper.getFormatTime(), Constants.FUNC_DOWNLOAD)
                .start();
    }

    public static void recordEvent(Context context, String productId, String productDesc,
            String sourceCode, String sourceVersion, String categoryId, int chargeType,
            int clickIndex, String visitTime) throws Exception {
        DBUtil.addDownloadLog(context, productId, productDesc, sourceCode, sourceVersion,
                categoryId, chargeType, clickIndex, visitTime);
    }
}
