/*
 * Registers the logged-in user's id as this device's JPush alias, through a lazily created
 * singleton. App.getUser supplies the stored user, and each call passes a fresh sequence number
 * with the alias.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.content.Context;

import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;

import cn.jpush.android.api.JPushInterface;

/**
 * @ClassName: PushUtil
 * @Description: 推送工具类
 */
public class PushUtil {
    private static PushUtil instance;
    /**
     * Tells the alias calls apart.
     */
    private int sequence;

    private PushUtil() {
    }

    public static PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    /**
     * Addresses pushes to this device by the stored user's id; nothing happens without a user.
     */
    public void setAlias(Context context) {
        UserBean user = App.getUser(context);
        if (user != null) {
            // The pre-increment makes the first sequence 1 and each later call one higher.
            JPushInterface.setAlias(context, ++sequence, String.valueOf(user.getId()));
        }
    }
}
