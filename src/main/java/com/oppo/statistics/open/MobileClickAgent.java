/*
 * Static entry point through which a host app records usage statistics and queues their upload.
 * Recording methods hand each kind of record (app start, user action, action location, share,
 * special click, download, custom event) to its agent class, and most of them catch and log any
 * exception. Upload methods only queue a ReqIntentEntity task on the HttpThread instance for the
 * context. Overloads taking an appCode or ssoId store them through PrefUtil before calling the
 * base overload, so the values are in place when the agent or header lookup runs. Custom events go
 * through formatCheck first and are dropped with only a log line when invalid.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.model.ReqIntentEntity;
import com.oppo.statistics.provider.HeaderProvider;
import com.oppo.statistics.thread.HttpThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.LogUtil;
import com.oppo.statistics.util.PrefUtil;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * All members are static and the class keeps no fields of its own; appCode and ssoId persist
 * through PrefUtil, so a value set by one call stays in effect for later calls.
 */
public class MobileClickAgent {
    public static final String SDK_VERSION_NAME = "V2.6.1_20130509";
    // Default appcode
    public static final int STATISTICS_APPLICATION_DEFAULT = 0;
    /**
     * App codes a caller passes to setAppCode or to any appCode overload; 0 is the default.
     */
    public static final int STATISTICS_APPLICATION_MARKET = 2;
    public static final int STATISTICS_APPLICATION_READER = 3;
    public static final int STATISTICS_APPLICATION_MUSIC = 4;
    public static final int STATISTICS_APPLICATION_LOCALREADER = 6;
    public static final int STATISTICS_APPLICATION_ULIKEMARKET = 7;
    public static final int STATISTICS_APPLICATION_GAMECENTER = 1000;
    public static final int STATISTICS_APPLICATION_GAMECENTER_SDK = 1001;
    public static final int STATISTICS_APPLICATION_ANYPHOTO = 1002;
    public static final int STATISTICS_APPLICATION_OPPOWEATHER = 10000;
    public static final int STATISTICS_APPLICATION_OPPOTRIBUNE = 10001;
    public static final int STATISTICS_APPLICATION_NEARME_CLOUD = 2000;
    public static final int STATISTICS_APPLICATION_OTA = 2002;
    public static final int STATISTICS_APPLICATION_FINDPHONE = 2003;
    public static final int STATISTICS_APPLICATION_IM = 2004;
    public static final int STATISTICS_APPLICATION_PHONEFINDER = 2005;
    public static final int STATISTICS_APPLICATION_NEARMEPAY = 3001;
    public static final int STATISTICS_APPLICATION_USERCENTER = 3000;
    // net Settings
    public static final String STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI = "TIMELY+2G+3G+WIFI";
    public static final String STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI_DISCARD_OLDEST = "TIMELY+2G+3G+WIFI+DISCARDOLDEST";
    public static final String STATISTICS_STRATEGY_START_2G_3G_WIFI = "START+2G+3G+WIFI";
    public static final String STATISTICS_STRATEGY_START_WIFI = "START+WIFI";
    public static final String STATISTICS_STRATEGY_START_3G_WIFI = "START+3G+WIFI";

    /** Charge Type */
    public static final int STATISTICS_CHARGETYPE_FREE = 0;
    public static final int STATISTICS_CHARGETYPE_NOT_FREE = 1;
    /** Pay Type */
    public static final int STATISTICS_OPAY_DEFAULT = 0;
    public static final int STATISTICS_OPAY_YEEPAY = 1;

    public static final int STATISTICS_OPAY_POINT = 2;
    public static final int STATISTICS_OPAY_TENPAY = 3;
    // shared Place
    public static final int STATISTICS_SHARED_DEFAULT = 0;
    public static final int STATISTICS_SHARED_SMS = 1;
    public static final int STATISTICS_SHARED_EMAIL = 2;
    public static final int STATISTICS_SHARED_RENREN = 3;
    public static final int STATISTICS_SHARED_SINA = 4;
    public static final int STATISTICS_SHARED_TENCENT = 5;
    public static final int STATISTICS_SHARED_163 = 6;
    public static final int STATISTICS_SHARED_FACEBOOK = 7;
    public static final int STATISTICS_SHARED_TWITTER = 8;
    // NMTHAI
    public final static int STATISTICS_APPLICATION_NMNOTETHAI = 2101;
    public final static int STATISTICS_APPLICATION_NMNOTE = 2001;

    /**
     * Set up the Appcode
     */
    public static void setAppCode(Context context, int appCode) {
        try {
            // A storage failure is only logged, so the caller cannot tell whether the code was
            // saved; later records would then use whatever code was stored before.
            PrefUtil.setAppCode(context, appCode);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Set up the SsoID
     */
    public static void setSsoID(Context context, String ssoId) {
        try {
            // The id is normalized before storage, so callers may pass null without a check.
            PrefUtil.setSsoID(context, changeSsoid(ssoId));
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    private static String changeSsoid(String ssoId) {
        // A null reference and the literal text "null" both become "0", the same value initSsoID
        // stores; for example "null" is stored as "0", while "123" is stored unchanged.
        return ssoId == null || ssoId.equals("null") ? "0" : ssoId;
    }

    /**
     * Reset the SsoID to "0"
     */
    public static void initSsoID(Context context) {
        try {
            // Stores the same "0" that changeSsoid substitutes for a missing id.
            PrefUtil.setSsoID(context, "0");
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Get the header field extSystem
     */
    public static String getExtSystemTag() {
        // Starts from "" so that when HeaderProvider throws, the caller receives an empty string
        // and a log entry instead of the exception.
        String extSystem = "";
        try {
            extSystem = HeaderProvider.getExtSystemTag();
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return extSystem;
    }

    /**
     * Get the header field extUser
     */
    public static String getExtUserTag() {
        String extUser = "";
        try {
            extUser = HeaderProvider.getExtUserTag();
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return extUser;
    }

    /**
     * Get the extSystem value
     */
    public static String getExtSystem(Context context) {
        // Same pattern as getExtSystemTag: "" is returned if the lookup throws.
        String extSystem = "";
        try {
            extSystem = HeaderProvider.getExtSystem(context);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return extSystem;
    }

    /**
     * Get the extSystem value
     */
    public static String getExtSystem(Context context, int appCode) {
        // Storing the appCode first means the header is built with it; the stored code also stays
        // for every later record.
        setAppCode(context, appCode);
        return getExtSystem(context);
    }

    /**
     * Get the extSystem value
     */
    public static String getExtSystem(Context context, int appCode, String ssoId) {
        // Both values are stored before reading, and the ssoId is normalized on the way, so a null
        // ssoId yields a header built with "0".
        setAppCode(context, appCode);
        setSsoID(context, ssoId);
        return getExtSystem(context);
    }

    /**
     * Get the extUser value
     */
    public static String getExtUser(Context context) {
        String extUser = "";
        try {
            extUser = HeaderProvider.getExtUser(context);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
        return extUser;
    }

    /**
     * Get the extUser value
     */
    public static String getExtUser(Context context, int appCode) {
        setAppCode(context, appCode);
        return getExtUser(context);
    }

    /**
     * Get the extUser value
     */
    public static String getExtUser(Context context, int appCode, String ssoId) {
        // Same order as the extSystem variant: appCode, then normalized ssoId, then the header
        // read.
        setAppCode(context, appCode);
        setSsoID(context, ssoId);
        return getExtUser(context);
    }

    /**
     * Record the userAction
     */
    public static void addUserAction(Context context, int action) {
        try {
            // Records one action; sending happens only once an upload task for code 4 is queued.
            UserActionAgent.userAction(context, action);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Record the userAction
     */
    public static void addUserAction(Context context, int action, int appCode) {
        setAppCode(context, appCode);
        addUserAction(context, action);
    }

    /**
     * Upload the action log
     */
    public static void uploadUserAction(Context context) {
        // Queues task code 4, the same code uploadAll queues; the send happens on HttpThread, and
        // this call has no try block, so an exception from HttpThread reaches the caller.
        HttpThread.getInstance(context)
                .addTask(new ReqIntentEntity(Constants.HTTP_ACTION, ""));
    }

    /**
     * Record the user's action location
     */
    public static void addUserActLocation(Context context, int code, int place, String content) {
        try {
            // Action-location records are handled by GameCenterClickAgent, and
            // uploadUserActLocation queues code 7 for them.
            GameCenterClickAgent.gameCenterClick(context, code, place, content);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Record the user's action location
     */
    public static void addUserActLocation(Context context, int code, int place, String content,
            int appCode) {
        setAppCode(context, appCode);
        addUserActLocation(context, code, place, content);
    }

    /**
     * Upload the action location log
     */
    public static void uploadUserActLocation(Context context) {
        // Task code 7, matching the action-location records above.
        HttpThread.getInstance(context).addTask(
                new ReqIntentEntity(Constants.HTTP_GAMECENTERCLICK, ""));
    }

    /**
     * Record the begin time of application
     */
    public static void addAppStart(Context context) {
        LogUtil.d("NearMeStatistics", "MobileClickAgent-addAppStart enter.");
        try {
            // Logged and swallowed like the other recorders, so a failed start record does not
            // interrupt the app's startup path.
            AppStartAgent.appStart(context);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Record the begin time of application
     */
    public static void addAppStart(Context context, int appCode) {
        setAppCode(context, appCode);
        addAppStart(context);
    }

    /**
     * Record the begin time of application
     */
    public static void addAppStart(Context context, String ssoId, int appCode) {
        // Argument order here is ssoId then appCode, the reverse of the getExtSystem and
        // getExtUser overloads; both values are stored before the start is recorded.
        setAppCode(context, appCode);
        setSsoID(context, ssoId);
        addAppStart(context);
        LogUtil.d("NearMeStatistics", "addAppStart enter.");
    }

    /**
     * Upload the timing begin time of application
     */
    public static void uploadAppStart(Context context) {
        LogUtil.d("NearMeStatistics", "MobileClickAgent-uploadAppStart enter");
        // Task code 3, the first task uploadAll queues.
        HttpThread.getInstance(context).addTask(
                new ReqIntentEntity(Constants.HTTP_APPSTART, ""));
    }

    /**
     * Record the statistics of share
     */
    public static void addShared(Context context, int packageId, int contentId, int spaceId) {
        try {
            // Share records go to SharedAgent; uploadShared queues code 5 for them.
            SharedAgent.shared(context, packageId, contentId, spaceId);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Record the statistics of share
     */
    public static void addShared(Context context, int packageId, int contentId, int spaceId,
            int appCode) {
        setAppCode(context, appCode);
        addShared(context, packageId, contentId, spaceId);
    }

    /**
     * Upload the sharedinfo
     */
    public static void uploadShared(Context context) {
        // Task code 5, matching the share records.
        HttpThread.getInstance(context).addTask(
                new ReqIntentEntity(Constants.HTTP_SHARED, ""));
    }

    /**
     * Record a special click
     **/
    public static void addSpecialClick(Context context, String cid, String eventCode,
            String position) {
        try {
            // Special clicks go to SpecialClickAgent; uploadSpecialClick queues code 6 for them.
            SpecialClickAgent.specialClick(context, cid, eventCode, position);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Record a special click
     **/
    public static void addSpecialClick(Context context, String cid, String eventCode,
            String position, int appCode) {
        setAppCode(context, appCode);
        addSpecialClick(context, cid, eventCode, position);
    }

    /**
     * Upload the specialclicked info
     */
    public static void uploadSpecialClick(Context context) {
        // Task code 6, matching the special-click records.
        HttpThread.getInstance(context).addTask(
                new ReqIntentEntity(Constants.HTTP_SPECIALCLICK, ""));
    }

    public static void addDownload(Context context, String cid, String descriptionCode,
            String packageName, String packageVersion, String packageSize, int isMoney,
            int packageType) {
        try {
            // All download fields are passed through unvalidated to DownloadAgent; uploadDownload
            // queues code 8 for them.
            DownloadAgent.downloaded(context, cid, descriptionCode, packageName, packageVersion,
                    packageSize, isMoney, packageType);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    public static void addDownload(Context context, String cid, String descriptionCode,
            String packageName, String packageVersion, String packageSize, int isMoney,
            int packageType, int appCode) {
        setAppCode(context, appCode);
        addDownload(context, cid, descriptionCode, packageName, packageVersion, packageSize,
                isMoney, packageType);
    }

    public static void uploadDownload(Context context) {
        // Task code 8, matching the download records; uploadAll queues it too.
        HttpThread.getInstance(context).addTask(
                new ReqIntentEntity(Constants.HTTP_DOWNLOAD, ""));
    }

    public static void onEvent(Context context, String eventId, String netType) {
        // With an empty tag and a count of 1, only the event id can fail formatCheck; on failure
        // the event is dropped and the caller is not told.
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onEvent(context, eventId, netType);
        }
    }

    public static void onEvent(Context context, String eventId, String eventTag, String netType) {
        // The tag is validated as well: null or longer than 85 characters drops the event.
        if (formatCheck(eventId, eventTag, 1)) {
            OnEventAgent.onEvent(context, eventId, eventTag, netType);
        }
    }

    public static void onEvent(Context context, String eventId, int eventCount, String netType) {
        // The count must lie in 1..10000; for example 0 or 10001 drops the event, while 10000
        // passes.
        if (formatCheck(eventId, "", eventCount)) {
            OnEventAgent.onEvent(context, eventId, eventCount, netType);
        }
    }

    public static void onEvent(Context context, String eventId, String eventTag, int eventCount,
            String netType) {
        if (formatCheck(eventId, eventTag, eventCount)) {
            OnEventAgent.onEvent(context, eventId, eventTag, eventCount, netType);
        }
    }

    public static void onEventDuration(Context context, String eventId, long duration, String netType) {
        // Only the id is checked; duration is passed through whatever its value, including zero or
        // negative.
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onEventDuration(context, eventId, duration, netType);
        }
    }

    public static void onEventDuration(Context context, String eventId, String eventTag, long duration,
            String netType) {
        if (formatCheck(eventId, eventTag, 1)) {
            OnEventAgent.onEventDuration(context, eventId, eventTag, duration, netType);
        }
    }

    public static void onEventStart(Context context, String eventId, String netType) {
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onEventStart(context, eventId, netType);
        }
    }

    public static void onEventStart(Context context, String eventId, String eventTag, String netType) {
        // Only eventId is validated here; eventTag is passed to the agent without the length or
        // null check.
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onEventStart(context, eventId, eventTag, netType);
        }
    }

    public static void onEventEnd(Context context, String eventId, String netType) {
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onEventEnd(context, eventId, netType);
        }
    }

    public static void onEventEnd(Context context, String eventId, String eventTag, String netType) {
        // As with onEventStart, eventTag reaches the agent unchecked.
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onEventEnd(context, eventId, eventTag, netType);
        }
    }

    public static void onKVEvent(Context context, String eventId, Map<String, String> map, String netType) {
        // The map contents are not checked here; only eventId is validated.
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onKVEvent(context, eventId, map, netType);
        }
    }

    public static void onKVEventDuration(Context context, String eventId, Map<String, String> map,
            long duration, String netType) {
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onKVEventDuration(context, eventId, map, duration, netType);
        }
    }

    public static void onKVEventStart(Context context, String eventId, Map<String, String> map, String tag,
            String netType) {
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onKVEventStart(context, eventId, map, tag, netType);
        }
    }

    public static void onKVEventEnd(Context context, String eventId, String tag, String netType) {
        if (formatCheck(eventId, "", 1)) {
            OnEventAgent.onKVEventEnd(context, eventId, tag, netType);
        }
    }

    public static void uploadAll(Context context) {
        try {
            // The try covers getting the instance and every addTask, so a failure part way through
            // leaves the earlier tasks queued and skips the rest.
            HttpThread http = HttpThread.getInstance(context);
            // Queues the same record-upload codes the single upload methods use: 3, 4, 6, 5, 7,
            // then 8.
            http.addTask(new ReqIntentEntity(Constants.HTTP_APPSTART, ""));
            http.addTask(new ReqIntentEntity(Constants.HTTP_ACTION, ""));
            http.addTask(new ReqIntentEntity(Constants.HTTP_SPECIALCLICK, ""));
            http.addTask(new ReqIntentEntity(Constants.HTTP_SHARED, ""));
            http.addTask(new ReqIntentEntity(Constants.HTTP_GAMECENTERCLICK, ""));
            http.addTask(new ReqIntentEntity(Constants.HTTP_DOWNLOAD, ""));

            // One type-1 task for each of four strategies, in this order; no task is queued for
            // the DISCARD_OLDEST strategy.
            http.addTask(new ReqIntentEntity(Constants.HTTP_APPLOG,
                    STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI));
            http.addTask(new ReqIntentEntity(Constants.HTTP_APPLOG,
                    STATISTICS_STRATEGY_START_2G_3G_WIFI));
            http.addTask(new ReqIntentEntity(Constants.HTTP_APPLOG,
                    STATISTICS_STRATEGY_START_WIFI));
            http.addTask(new ReqIntentEntity(Constants.HTTP_APPLOG,
                    STATISTICS_STRATEGY_START_3G_WIFI));

            // A single type-2 task, carrying the START+3G+WIFI strategy.
            http.addTask(new ReqIntentEntity(Constants.HTTP_PAGEVISIT,
                    STATISTICS_STRATEGY_START_3G_WIFI));

        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * Clear the stored logs and initialize page visit tracking
     */
    public static void init(Context context) {
        try {
            // Each agent's stored log is cleared before page-visit tracking starts; if any clear
            // throws, the remaining clears and PageVisitAgent.init are skipped. DownloadAgent is
            // not among those cleared here.
            AppStartAgent.clearLog(context);
            UserActionAgent.clearLog(context);
            SpecialClickAgent.clearLog(context);
            SharedAgent.clearLog(context);
            GameCenterClickAgent.clearLog(context);
            OnEventAgent.clearLog(context);
            PageVisitAgent.init(context);
        } catch (Exception e) {
            LogUtil.e("NearMeStatistics", e);
        }
    }

    /**
     * call this when the current activity page has differed
     */
    public static void onResume(Context context) {
        // Unlike the recorders, onResume and onPause have no try block, so an exception from
        // PageVisitAgent reaches the calling activity; call onResume and onPause as a pair for
        // each page.
        PageVisitAgent.onResume(context);
    }

    /**
     * call this when the current activity page has over
     */
    public static void onPause(Context context) {
        PageVisitAgent.onPause(context);
    }

    public static void setTimeOutMills(int second) {
        // Writes the static Constants.TIME_OUT as given, with no conversion or range check, so the
        // change applies to every reader in the process.
        Constants.TIME_OUT = second;
    }

    /**
     * format check
     */
    private static boolean formatCheck(String eventId, String eventTag, int eventCount) {
        // Checks run in order and only the first failure is logged: eventId must be non-null and
        // contain a match for EVENTID_PATTERN, eventTag must be non-null and at most 85
        // characters, and eventCount must be between 1 and 10000.
        if (null == eventId) {
            LogUtil.e("NearMeStatistics", "EventID is null!");
        } else {
            Matcher matcher = Constants.EVENTID_PATTERN.matcher(eventId);
            // find() succeeds on a match anywhere in the id, not only on a match of the whole id.
            if (matcher.find()) {
                // An empty tag passes, which is why the callers without a tag pass "" instead of
                // null.
                if (null == eventTag || eventTag.length() > 85) {
                    LogUtil.e("NearMeStatistics", "EventTag format error!");
                } else {
                    if (eventCount > 10000 || eventCount < 1) {
                        LogUtil.e("NearMeStatistics", "EventCount format error!");
                    } else {
                        return true;
                    }
                }
            } else {
                LogUtil.e("NearMeStatistics", "EventID format error!");
            }
        }
        // Every failure path falls through to here; true is returned only from the innermost
        // branch.
        return false;
    }

    public static void uploadStrategy(Context context, String strategy) {
        // Only strategies containing the keyword "TIMELY" are uploaded here
        if (strategy.contains("TIMELY")) {
            try {
                HttpThread.getInstance(context).addTask(
                        new ReqIntentEntity(Constants.HTTP_APPLOG, strategy));
            } catch (Exception e) {
                LogUtil.e("NearMeStatistics", e);
            }
        }
    }
}
