// Stand-in for the JPush push service's JPushInterface: keeps whether push is stopped and the device's
// alias in the app's SharedPreferences. No messages are received.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static boolean isPushStopped(Context context) {
        return preferences(context).getBoolean("stopped", false);
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean("stopped", false).apply();
    }

    /** Sets the alias that pushes to this device are addressed by; sequence tells calls apart. */
    public static void setAlias(Context context, int sequence, String alias) {
        // Stored only, sequence ignored; JPush registers the alias and reports the result per
        // sequence.
        preferences(context).edit().putString("alias", alias).apply();
    }
}
