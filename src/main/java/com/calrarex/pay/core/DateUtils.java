/*
 * Formats millisecond timestamps as text, either relative to the current clock in Chinese units or
 * as a fixed date pattern in the default locale.
 */
package com.calrarex.pay.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** A time in ms shown relative to now: 刚刚, N分钟前, N小时前, N天前 (under a week), else yyyy-MM-dd. */
    public static String FormatForDownloadTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // A time in the future counts as now and shows 刚刚, not a negative count.
        if (diff < 0) {
            diff = 0;
        }
        // Each branch divides with truncation: 90 minutes gives 1小时前, 6 days 23 hours gives 6天前,
        // and exactly 7 days falls through to the date.
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // A new SimpleDateFormat is built per call, since that class is not thread-safe and no
        // instance is shared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** A time in ms as yyyy-MM-dd HH:mm. */
    public static String longToStrTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
