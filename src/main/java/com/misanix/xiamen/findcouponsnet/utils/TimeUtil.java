/*
 * Formats epoch millisecond times as date strings in the device's default time zone. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between threads, and Locale.US keeps
 * the digits ASCII.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: TimeUtil
 * @Description: 时间工具类
 */
public class TimeUtil {

    /**
     * The date of a time in milliseconds, from year to day: "2019-03-08". Also the key of a day.
     */
    public static String getDateInYD(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * The date of a time in milliseconds, from year to minute: "2019-03-08 14:05".
     */
    public static String getDateInYM(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}
