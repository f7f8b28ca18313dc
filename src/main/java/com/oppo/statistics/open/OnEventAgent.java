/*
 * Records custom events in table_app_log: plain, counted and timed events ("event" rows) and
 * key-value events ("kvevent" rows). The onX methods only normalize the strategy, take the time and
 * start a RecordThread; the recordX methods, run on that thread, build the JSON body and store it.
 * A start/end pair keeps its start in the state preferences until the end comes. A row stored
 * under a TIMELY strategy asks for an upload of that strategy at once.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.model.AppLogBean;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;
import com.oppo.statistics.util.LogUtil;
import com.oppo.statistics.util.PrefUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OnEventAgent {

    /**
     * Trims and upper-cases the strategy; one of MobileClickAgent's STATISTICS_STRATEGY_* values
     * is kept, anything else (null too) becomes TIMELY+2G+3G+WIFI. Applying it twice gives the
     * same result, so rows stored with it match the strategy an upload task reads with it.
     */
    public static String formatStrategy(String strategy) {
        String s = strategy == null ? "" : strategy.trim().toUpperCase(Locale.US);
        if (s.equals(MobileClickAgent.STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI_DISCARD_OLDEST)
                || s.equals(MobileClickAgent.STATISTICS_STRATEGY_START_2G_3G_WIFI)
                || s.equals(MobileClickAgent.STATISTICS_STRATEGY_START_WIFI)
                || s.equals(MobileClickAgent.STATISTICS_STRATEGY_START_3G_WIFI)) {
            return s;
        }
        return MobileClickAgent.STATISTICS_STRATEGY_TIMELY_2G_3G_WIFI;
    }

    public static void onEvent(Context context, String eventId, String netType) {
        onEvent(context, eventId, "", 1, netType);
    }

    public static void onEvent(Context context, String eventId, String eventTag, String netType) {
        onEvent(context, eventId, eventTag, 1, netType);
    }

    public static void onEvent(Context context, String eventId, int eventCount, String netType) {
        onEvent(context, eventId, "", eventCount, netType);
    }

    public static void onEvent(Context context, String eventId, String eventTag, int eventCount,
            String netType) {
        new RecordThread(context, eventId, eventTag, eventCount, netType,
                TimeInfoHelper.getFormatTime(), Constants.FUNC_ONEVENT, formatStrategy(netType))
                .start();
    }

    public static void onEventDuration(Context context, String eventId, long duration,
            String netType) {
        onEventDuration(context, eventId, "", duration, netType);
    }

    public static void onEventDuration(Context context, String eventId, String eventTag,
            long duration, String netType) {
        new RecordThread(context, eventId, eventTag, 1, netType, TimeInfoHelper.getFormatTime(),
                duration, Constants.FUNC_ONEVENT, formatStrategy(netType)).start();
    }

    public static void onEventStart(Context context, String eventId, String netType) {
        onEventStart(context, eventId, "", netType);
    }

    public static void onEventStart(Context context, String eventId, String eventTag,
            String netType) {
        new RecordThread(context, eventId, eventTag, 1, netType, TimeInfoHelper.getFormatTime(),
                Constants.FUNC_ONEVENT_START, formatStrategy(netType)).start();
    }

    public static void onEventEnd(Context context, String eventId, String netType) {
        onEventEnd(context, eventId, "", netType);
    }

    public static void onEventEnd(Context context, String eventId, String eventTag,
            String netType) {
        new RecordThread(context, eventId, eventTag, 1, netType, TimeInfoHelper.getFormatTime(),
                Constants.FUNC_ONEVENT_END, formatStrategy(netType)).start();
    }

    public static void onKVEvent(Context context, String eventId, Map<String, String> map,
            String netType) {
        onKVEventDuration(context, eventId, map, 0, netType);
    }

    public static void onKVEventDuration(Context context, String eventId, Map<String, String> map,
            long duration, String netType) {
        new RecordThread(context, eventId, map, netType, TimeInfoHelper.getFormatTime(), duration,
                Constants.FUNC_ONKVEVENT, null, formatStrategy(netType)).start();
    }

    public static void onKVEventStart(Context context, String eventId, Map<String, String> map,
            String tag, String netType) {
        new RecordThread(context, eventId, map, netType, TimeInfoHelper.getFormatTime(), 0,
                Constants.FUNC_ONKVEVENT_START, tag, formatStrategy(netType)).start();
    }

    public static void onKVEventEnd(Context context, String eventId, String tag, String netType) {
        new RecordThread(context, eventId, null, netType, TimeInfoHelper.getFormatTime(), 0,
                Constants.FUNC_ONKVEVENT_END, tag, formatStrategy(netType)).start();
    }

    /**
     * Stores {"id","tag","count","time","duration"} as an "event" row.
     */
    public static void recordEvent(Context context, String eventId, String eventTag,
            int eventCount, String netType, String eventTime, long duration, String strategy)
            throws Exception {
        JSONObject body = new JSONObject();
        body.put("id", eventId);
        body.put("tag", eventTag);
        body.put("count", eventCount);
        body.put("time", eventTime);
        body.put("duration", duration);
        store(context, "event", body, strategy);
    }

    /**
     * Keeps the start time under the event id and tag until the matching end.
     */
    public static void recordEventStart(Context context, String eventId, String eventTag,
            String netType, long duration) {
        PrefUtil.setStatePreEvent(context, eventId, eventTag, System.currentTimeMillis());
    }

    /**
     * Stores the event with the time since its start, then forgets the start; an end without a
     * start stores nothing.
     */
    public static void recordEventEnd(Context context, String eventId, String eventTag,
            String netType, long duration, String strategy) throws Exception {
        long start = PrefUtil.getStatePreEvent(context, eventId, eventTag);
        if (start <= 0) {
            LogUtil.e(Constants.TAG, "onEventEnd without onEventStart: " + eventId);
            return;
        }
        recordEvent(context, eventId, eventTag, 1, netType, TimeInfoHelper.getFormatTime(),
                System.currentTimeMillis() - start, strategy);
        PrefUtil.setStatePreEvent(context, eventId, eventTag, 0);
    }

    /**
     * Stores {"id","kv","time","duration"} as a "kvevent" row.
     */
    public static void recordKVEvent(Context context, String eventId, Map<String, String> map,
            String netType, String eventTime, long duration, String strategy) throws Exception {
        JSONObject body = new JSONObject();
        body.put("id", eventId);
        body.put("kv", new JSONObject(map));
        body.put("time", eventTime);
        body.put("duration", duration);
        store(context, "kvevent", body, strategy);
    }

    /**
     * Keeps {"kv":map,"start":time} under the event id and tag, since the end call has no map.
     */
    public static void recordKVEventStart(Context context, String eventId,
            Map<String, String> map, String netType, long duration, String flag) throws Exception {
        JSONObject info = new JSONObject();
        info.put("kv", new JSONObject(map));
        info.put("start", System.currentTimeMillis());
        PrefUtil.setStatePreKVEvent(context, eventId, info.toString(), flag);
    }

    /**
     * Stores the key-value event kept by the start, with the time since then, and forgets it; an
     * end without a start stores nothing.
     */
    public static void recordKVEventEnd(Context context, String eventId, long duration,
            String flag, String strategy) throws Exception {
        String stored = PrefUtil.getStatePreKVEvent(context, eventId, flag);
        if (stored == null || stored.length() == 0) {
            LogUtil.e(Constants.TAG, "onKVEventEnd without onKVEventStart: " + eventId);
            return;
        }
        JSONObject info = new JSONObject(stored);
        JSONObject kv = info.getJSONObject("kv");
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = kv.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, kv.getString(key));
        }
        recordKVEvent(context, eventId, map, strategy, TimeInfoHelper.getFormatTime(),
                System.currentTimeMillis() - info.getLong("start"), strategy);
        PrefUtil.setStatePreKVEvent(context, eventId, "", flag);
    }

    /**
     * Removes event rows older than seven days.
     */
    public static void clearLog(Context context) {
        DBUtil.clearInvalidAppLog(context);
    }

    private static void store(Context context, String type, JSONObject body, String strategy) {
        AppLogBean bean = new AppLogBean();
        bean.setType(type);
        bean.setStrategy(strategy);
        bean.setEventTime(System.currentTimeMillis());
        bean.setAppLog(body);
        DBUtil.addAppLog(context, bean);
        if (strategy.contains(Constants.TIME_TIMELY)) {
            MobileClickAgent.uploadStrategy(context, strategy);
        }
    }
}
