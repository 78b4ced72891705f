/*
 * Records analytics events as info-level log lines under one tag. Each overload formats its event
 * id, with an optional attribute or number, into a single line.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.content.Context;
import android.util.Log;

/**
 * @ClassName: EventUtil
 * @Description: 统计事件. Stands in for the analytics service: each event is written to the log.
 */
public class EventUtil {
    private static final String TAG = "EventUtil";

    public static void addEvent(Context context, String eventId) {
        Log.i(TAG, eventId);
    }

    /**
     * An event with one attribute, e.g. ("home_click_ad", "广告位置", "1").
     */
    public static void addEvent(Context context, String eventId, String key, String value) {
        Log.i(TAG, eventId + " " + key + "=" + value);
    }

    /**
     * An event with a numeric value.
     */
    public static void addEventValue(Context context, String eventId, int value) {
        // For ("share", 3) the line reads "share value=3".
        Log.i(TAG, eventId + " value=" + value);
    }
}
