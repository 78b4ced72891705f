/*
 * Central place for launching screens, held as a lazily created singleton with no state.
 * jumpDetail is the base launcher. jumpLogin calls it after checking the login state through App,
 * and jumpOther adds FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misanix.xiamen.findcouponsnet.App;

/**
 * Starts the app's screens.
 */
public class IntentUtil {

    private static IntentUtil instance;

    private IntentUtil() {
    }

    public static IntentUtil getInstance() {
        if (instance == null) {
            instance = new IntentUtil();
        }
        return instance;
    }

    /**
     * Starts cls with the bundle's extras (none when null); finishCaller also closes the calling
     * activity.
     */
    public void jumpDetail(Context context, Class<?> cls, Bundle bundle, boolean finishCaller) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The target starts before the caller finishes. The caller is finished only when it is an
        // Activity; a plain Context is left alone.
        context.startActivity(intent);
        if (finishCaller && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Goes to another top screen: an instance of cls already in the task is started afresh,
     * with the screens above it closed.
     */
    public void jumpOther(Activity activity, Class<?> cls, boolean finishCaller) {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (finishCaller) {
            // Finished after startActivity, as in jumpDetail, so the new screen is already
            // requested when the caller closes.
            activity.finish();
        }
    }

    /**
     * Opens the login screen, unless a user is logged in already.
     */
    public void jumpLogin(Activity activity, Class<?> loginClass) {
        if (!App.isUserLogin(activity)) {
            // No extras and false keep the current screen open behind the login screen.
            jumpDetail(activity, loginClass, null, false);
        }
    }
}
