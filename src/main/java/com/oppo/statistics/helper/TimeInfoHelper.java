/*
 * Formats and parses timestamps in three patterns, using the default time zone, and measures how
 * long ago an hour stamp was. getGapTime parses a yyyyMMddHH string through getCalendar and
 * subtracts its time from the current time. isInDeadline accepts a stamp only when that gap is
 * positive and below a given length. Every method builds its own SimpleDateFormat, so no formatter
 * instance is shared between threads.
 */
package com.oppo.statistics.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.oppo.statistics.util.FormatUtil;
import com.oppo.statistics.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeInfoHelper {

    public static final String TIME_PATTERN_01 = "yyyy-MM-dd HH:mm:ss";

    public static final String TIME_PATTERN_02 = "yyyyMMddHH";

    public static final String TIME_PATTERN_03 = "yyyyMMdd";

    /**
     * 24*3600*1000 = 86,400,000 and the week value of 604,800,000 both fit in an int, so the int
     * multiplication does not overflow before it is widened to long.
     */
    public static final long MILLISECOND_OF_A_DAY = 24 * 3600 * 1000;

    public static final long MILLISECOND_OF_A_WEEK = 7 * 24 * 3600 * 1000;

    public static String getFormatTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_01);
        Date date = new Date();
        String time = sdf.format(date);
        return time;
    }

    public static String getFormatTime(long timeMills) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_01);
        Date date = new Date(timeMills);
        String time = sdf.format(date);
        return time;
    }

    /**
     * Converts the current 10-digit hour stamp through FormatUtil.getInt.
     */
    public static int getIntFormatDayTime() {
        String time = getFormatDayTime();
        return FormatUtil.getInt(time);
    }

    public static String getFormatDayTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_02);
        Date date = new Date();// this is current time
        String time = sdf.format(date);
        return time;
    }
    
    /**
     * Parses to hour precision, so minutes and seconds become zero. An unparseable string is
     * logged and null is returned.
     */
    public static Calendar getCalendar(String str){
        Date date = null;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_02);
            date = sdf.parse(str);
        } catch(ParseException e){
            LogUtil.e("NearMeStatistics", e);
        }
        Calendar calendar = null;
        if(date != null){
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
        return calendar;
    }
    
    public static String getFormatDayTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_02);
        Date date = new Date(time);
        String timestr = sdf.format(date);
        return timestr;
    }

    public static String getFormatDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_03);
        Date date = new Date();
        String time = sdf.format(date);
        return time;
    }

    public static String getFormatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN_03);
        Date date = new Date(time);
        String timestr = sdf.format(date);
        return timestr;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
    
    /**
     * A null input, or one that getCalendar cannot parse, gives null instead of a gap.
     */
    public static Long getGapTime(Context context, String str){
        Long gap = null;
        if(str != null){
            Calendar calendar = getCalendar(str);
            gap = getGapTime(context, calendar);
        }
        return gap;
    }
    
    private static Long getGapTime(Context context, Calendar calendar){
        Long gap = null;
        if(calendar != null){
            // Positive for a stamp in the past. A stamp from the current hour gives the time
            // elapsed since that hour began; 20 minutes in, the gap is 1,200,000 ms.
            gap = System.currentTimeMillis() - calendar.getTimeInMillis();
        }
        return gap;
    }
    
    public static boolean isInDeadline(Context context, String str , long deadLineLength) {
        Long gap = getGapTime(context, str);
        // With a gap of 1,200,000 and MILLISECOND_OF_A_DAY as the length, the result is true. A
        // future stamp (negative gap), a zero gap or unparseable input gives false.
        return gap != null && (gap > 0) && (gap < deadLineLength);
    }
    
    public static boolean isInDeadline(Context context, Calendar calendar , long deadLineLength) {
        Long gap = getGapTime(context, calendar);
        // Same rule for a Calendar the caller already has; a null calendar gives false.
        return gap != null && (gap > 0) && (gap < deadLineLength);
    }
}
