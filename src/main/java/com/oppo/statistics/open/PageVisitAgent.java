/*
 * Tracks how long each activity stays in the foreground and stores the visits as page-visit
 * records. onResume and onPause capture a timestamp and the activity's simple class name, then
 * hand them to a background RecordThread. recordResume and recordPause keep an in-progress route
 * in preferences: the current activity name, its start and end times, an accumulated duration, and
 * a Base64-encoded JSON array of [name, seconds] pairs. When the saved state no longer matches, or
 * the gap since the last pause is too long, the route is wrapped with a time and duration, saved
 * to the database through storeInfo, and then cleared.
 */
package com.oppo.statistics.open;

import android.content.Context;

import com.oppo.statistics.helper.Base64Helper;
import com.oppo.statistics.helper.TimeInfoHelper;
import com.oppo.statistics.model.PageVisitBean;
import com.oppo.statistics.thread.RecordThread;
import com.oppo.statistics.util.Constants;
import com.oppo.statistics.util.DBUtil;
import com.oppo.statistics.util.FormatUtil;
import com.oppo.statistics.util.LogUtil;
import com.oppo.statistics.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 提供页面访问的跟踪数据
 *
 */
public class PageVisitAgent {
    /**
     * 应该在Activity的onPause()方法中调用这个方法
     *
     * @param context Context
     */
    public static void onPause(Context context) {

        // The time is taken on the caller's thread before the thread starts, so the record
        // reflects the moment of the pause rather than when the thread runs.
        long current = System.currentTimeMillis();
        String activityName = getClassName(context);
        if (context != null) {
            RecordThread recordThread = new RecordThread(context, activityName, current, Constants.FUNC_ONPAUSE);
            recordThread.start();
        } else {
            LogUtil.e("NearMeStatistics",
                    "onPause() called without " + "context from corresponding onResume()");
        }

    }

    /**
     * 应该在Activity的onResume()方法中调用这个方法
     *
     * @param context Context
     */
    public static void onResume(Context context) {
        long current = System.currentTimeMillis();
        String activityName = getClassName(context);
        if (context != null) {
            RecordThread recordThread = new RecordThread(context, activityName, current, Constants.FUNC_ONRESUME);
            recordThread.start();
        } else {
            LogUtil.e("NearMeStatistics",
                    "onResume() called without context " + "from corresponding onResume()");
        }
    }

    /**
     * 获取Activity的名称
     *
     * @param context Context
     * @return String
     */
    private static String getClassName(Context context) {
        String activityName = "";
        if (context != null) {
            // Keeps only the text after the last dot. For example, "com.example.MainActivity"
            // gives "MainActivity", and a name with no dot is kept whole because -1 + 1 = 0.
            activityName = context.getClass().getName().substring(
                    context.getClass().getName().lastIndexOf(".") + 1);
        }
        return activityName;
    }

    /**
     * 存储信息到数据库中
     *
     * @param context Context
     * @param jsonBody JSONObject
     * @param type String
     * @param strategy String
     */
    public static void storeInfo(Context context, JSONObject jsonBody, String type,
            String strategy) {
        LogUtil.d("NearMeStatistics", "PageVisitAgent-storeInfo:enter");
        LogUtil.d("NearMeStatistics", "PageVisitAgent-storeInfo:strategy is " + strategy);

        PageVisitBean pageVisitBean = new PageVisitBean();
        // The event time is the moment of storing, not when the visit began or ended.
        long current = System.currentTimeMillis();//使用当前时间
        pageVisitBean.setBody(jsonBody);
        pageVisitBean.setEventTime(current);
        pageVisitBean.setStrategy(strategy);
        pageVisitBean.setType(type);
        DBUtil.addPageVisit(context, pageVisitBean);
    }

    /**
     * 处理在AcitvityPause的信息
     *
     * @param context Context
     * @param activityName String
     * @param current long
     */
    public static void recordPause(Context context, String activityName, long current) {
        LogUtil.d("NearMeStatistics", "PageVisit-recordPause:enter");
        // A start time of -1 means no stint is open, so the same-activity check below fails and
        // the route is flushed instead.
        long startTime = PrefUtil.getStateStartTime(context);
        String path = PrefUtil.getStateRoutes(context);

        String strPath = Base64Helper.base64Decode(path);

        //时间是有效的
        if (activityName.equals(PrefUtil.getStateActivity(context))
                && startTime <= current
                && startTime != -1) {
            //记录Activity，创建一条轨迹
            LogUtil.i("NearMeStatistics", "OnPause:Record the Route!");

            // Saving the end time lets the next recordResume measure the gap against
            // Constants.TIME_OUT and decide whether to continue this route.
            PrefUtil.setStateEndTime(context, current);

            try {
                JSONArray activities;
                if (FormatUtil.isEmpty(strPath)) {
                    activities = new JSONArray();
                } else {
                    activities = new JSONArray(strPath);
                }
                JSONArray activityArray = new JSONArray();
                activityArray.put(activityName);
                // Whole seconds, truncated. For example, start 1000 ms and current 4500 ms give 3.
                activityArray.put((current - startTime) / 1000);
                //更新duration

                int duration = PrefUtil.getStateDuration(context);
                // The int duration is increased by a long. Compound assignment narrows the result
                // back to int.
                duration += (current - startTime) / 1000;
                PrefUtil.setStateDuration(context, duration);

                activities.put(activityArray);
                PrefUtil.setStateRoutes(context, Base64Helper.base64Encode(activities.toString()));
            } catch (Exception e) {
                // If the stored route fails to parse, the end time is already saved but the route
                // and duration are left unchanged.
                LogUtil.e(e);
            }
        } else {//activity有变或者Time Error
            // Clearing the activity and start time makes every later pause take this branch until
            // a resume opens a new stint.
            PrefUtil.setStateActivity(context, "");
            PrefUtil.setStateStartTime(context, -1);
            PrefUtil.setStateEndTime(context, -1);
            if (!FormatUtil.isEmpty(strPath)) {
                //保存之前的结果
                try {
                    JSONObject jsonbody = new JSONObject();
                    jsonbody.put("time", TimeInfoHelper.getFormatTime());
                    jsonbody.put("duration",
                            Math.abs(PrefUtil.getStateDuration(context)));
                    jsonbody.put("activities", new JSONArray(strPath));
                    LogUtil.d("NearMeStatistics", "PageVisit-recordPause:store info.");
                    storeInfo(context, jsonbody, "page",
                            "START+3G+WIFI");
                    //恢复
                    PrefUtil.setStateDuration(context, 0);
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                PrefUtil.setStateRoutes(context, Base64Helper.base64Encode(""));
                LogUtil.i("NearMeStatistics", "OnPause:Activity not same or Time error, "
                        + "create a new route!");
            }
            PrefUtil.setStateRoutes(context, "");//清空
        }
    }

    /**
     * 处理在AcitvityResume的信息
     *
     * @param context Context
     * @param activityName String
     * @param current long
     */
    public static void recordResume(Context context, String activityName, long current) {
        LogUtil.d("NearMeStatistics", "PageVisitAgent-storeResume enter ");

        // An end time of -1 means the last stint was not closed by a matching pause. That case, a
        // clock that moved backwards, or a gap longer than Constants.TIME_OUT starts a new route.
        // For example, a pause at 10,000 ms and a resume at 70,000 ms give a 60-second gap to
        // compare.
        long lastTime = PrefUtil.getStateEndTime(context);

        //时间异常或是超时
        if (lastTime > current
                || lastTime == -1
                || (current - lastTime) / 1000 > Constants.TIME_OUT) {
            //创建新的轨迹
            PrefUtil.setStateActivity(context, "");
            PrefUtil.setStateStartTime(context, -1);
            PrefUtil.setStateEndTime(context, -1);

            String path = PrefUtil.getStateRoutes(context);
            String strPath = Base64Helper.base64Decode(path);
            // An empty decoded route is stored back encoded, so nothing is flushed for it.
            if (FormatUtil.isEmpty(strPath)) {
                strPath = "";
                PrefUtil.setStateRoutes(context, Base64Helper.base64Encode(strPath));
            }
            LogUtil.i("NearMeStatistics", "OnResume:Record time error or time out! Create new route!");
            if (!FormatUtil.isEmpty(strPath)) {
                //保存之前的结果
                try {
                    JSONObject jsonbody = new JSONObject();
                    jsonbody.put("time", TimeInfoHelper.getFormatTime());
                    jsonbody.put("duration",
                            Math.abs(PrefUtil.getStateDuration(context)));

                    jsonbody.put("activities", new JSONArray(strPath));
                    LogUtil.d("NearMeStatistics", "PageVisitAgent-storeResume store info. ");
                    storeInfo(context, jsonbody, "page",
                            "START+3G+WIFI");
                    //恢复为0
                    PrefUtil.setStateDuration(context, 0);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            // The flushed route is cleared so its pairs are not stored again.
            PrefUtil.setStateRoutes(context, Base64Helper.base64Encode(""));
        }

        LogUtil.i("NearMeStatistics", "OnResume:Record the Route!");
        // This runs on both paths, so a resume within the timeout keeps adding to the same route.
        // The end time of -1 marks the stint as open until the matching pause.
        PrefUtil.setStateActivity(context, activityName);
        PrefUtil.setStateStartTime(context, current);
        PrefUtil.setStateEndTime(context, -1);
    }

    /**
     * 初始化参数
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Resets the activity, times, upload time and route. The accumulated duration is not reset
        // here.
        PrefUtil.setStateActivity(context, "");
        PrefUtil.setStateStartTime(context, -1);
        PrefUtil.setStateEndTime(context, -1);
        PrefUtil.setStateUpLoadTime(context, 0);
        PrefUtil.setStateRoutes(context, "");
    }

}
