/*
 * Keeps a process-wide stack of live activities behind a lazily created singleton, so any screen
 * can close all the others. addActivity pushes an activity and removeActivity takes it out.
 * finishAllActivity only asks each activity to finish and relies on each one removing itself when
 * destroyed.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * @ClassName: AppManager
 * @Description: Activity栈管理. The base activity adds itself on create and removes itself on
 * destroy.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppMAnager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every activity in the stack except the given one, which the caller finishes itself.
     */
    public void finishAllActivity(Activity except) {
        // Iterates over a copy so removeActivity, if it runs during the loop, cannot disturb the
        // iteration. Activities are compared by reference.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != except) {
                activity.finish();
            }
        }
    }
}
