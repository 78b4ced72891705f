/*
 * Stateless helpers for text shown in the app. They check and mask phone numbers, format prices,
 * pull a substring between markers, and put an icon before a TextView title through an ImageSpan.
 * The methods are independent of one another.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @ClassName: StringUtil
 * @Description: 字符串工具类
 */
public class StringUtil {

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        // matches requires the whole string to fit, so "013812345678" and "138 1234 5678" are both
        // rejected.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Plain digits with a '.' decimal, at most 2 decimals (rounded half up) and no trailing zeros,
     * whatever the locale, so the result parses back with Double.valueOf: 14.5 gives "14.5",
     * 20.0 gives "20", 1.005 gives "1.01".
     */
    public static String getFormatPrice(double price) {
        // valueOf goes through the double's shortest decimal string, so 1.005 is rounded as
        // written. toPlainString is needed because stripping 20.00 leaves 2E+1.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Shows the icon before the title, scaled to the text size; with iconRes 0 only the title.
     */
    public static void setImageTextView(Context context, TextView textView, String title, int iconRes) {
        if (iconRes == 0) {
            textView.setText(title);
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        int height = (int) textView.getTextSize();
        // Multiplies before dividing to keep integer precision and keep the icon's aspect ratio: a
        // 48x32 icon at text size 40 becomes 60x40.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight(), height);
        // The icon replaces the first space, and the second space keeps a gap before the title.
        SpannableString text = new SpannableString("  " + title);
        text.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    /**
     * The phone number with its middle 4 digits masked, "138****5678". Shorter strings come back
     * unchanged.
     */
    public static String getSecretPhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Masks indexes 3 to 6 and keeps everything from index 7, so a longer string keeps its
        // whole tail.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * The text between the first begin marker and the end marker after it; null when src is null
     * or a marker is not found.
     */
    public static String getSubString(String src, String begin, String end) {
        int start = src == null ? -1 : src.indexOf(begin);
        if (start < 0) {
            return null;
        }
        start += begin.length();
        // The end marker is searched for after the begin marker, so "a[b]c" with "[" and "]" gives
        // "b".
        int stop = src.indexOf(end, start);
        return stop < 0 ? null : src.substring(start, stop);
    }
}
