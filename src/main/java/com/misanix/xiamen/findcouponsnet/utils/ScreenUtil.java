/*
 * Reads the screen size in pixels from the display metrics of the given context's resources. Both
 * methods are stateless lookups.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.content.Context;

/**
 * @ClassName: ScreenUtil
 * @Description: 屏幕尺寸工具类
 */
public class ScreenUtil {

    /**
     * The screen width in px.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen height in px.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
