/*
 * Holds process-wide state and helpers for every screen. onCreate fills the two address fields
 * from string resources and records the instance that the static helpers (clipboard, package
 * lookup, link opening) use as their context, so none of those helpers may run before it. The user
 * and the login flag are separate entries of one preferences file, so a guest user can be stored
 * while the flag stays false, and checkUserLogin reads only the flag. copyText and the clipboard
 * prompt in BaseParentActivity share handledClipText, so the prompt skips text the app copied
 * itself.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.bean.ProfitRateBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.SPUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import java.io.File;

/**
 * The application: server addresses, the stored user and login state, and helpers shared by all
 * screens.
 */
public class App extends Application {

    /** Base of every type-0 endpoint; ends with "/". Read on every request, so it can be changed. */
    public static String serverAddress;
    /** Base of the app's web pages; ends with "/". */
    public static String webAddress;
    /** The goods platform's open-platform secret is not in the tree; only HttpApi.sign(), which nothing calls, reads it. */
    public static final String PDD_APP_SERECT = "";
    /** Set from GET_PROFIT_RATE; null until it answers. */
    public static ProfitRateBean profitRateBean;
    /** Clipboard text the app copied itself or already offered; the clipboard prompt skips it. */
    public static String handledClipText;

    /**
     * One preferences file holds the user JSON, the login flag and the channel-report flag under
     * the keys "user", "isUserLogin" and "isReportChannel".
     */
    private static final String SP_NAME = "app_data";
    /**
     * Looked up by isPddAppInstall; a NameNotFoundException for it means that app is not
     * installed.
     */
    private static final String PDD_PACKAGE = "com.xunmeng.pinduoduo";

    /**
     * Set in onCreate; copyText, isPddAppInstall and openJDUrl dereference it and throw a
     * NullPointerException if called before then.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Resources are reachable only once the application object exists, so both bases are read
        // here rather than in static initialisers.
        serverAddress = getString(R.string.server_address);
        webAddress = getString(R.string.web_address);
        // Shared pictures go out as file:// URIs (Uri.fromFile), which the default VM policy
        // rejects from API 24 on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static App getInstance() {
        return instance;
    }

    public static boolean isMainThread() {
        // A thread with no looper gets null from myLooper, so it also counts as not the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The stored user, a guest or a logged-in one; null when there is none.
     */
    public static UserBean getUser(Context context) {
        String json = SPUtil.getString(context, SP_NAME, "user");
        // Gson rebuilds the bean from the JSON that setUser wrote with the same class; a missing
        // or empty entry gives null, not a parse error.
        return StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, UserBean.class);
    }

    /**
     * Stores the user; null removes it.
     */
    public static void setUser(Context context, UserBean user) {
        SPUtil.save(context, SP_NAME, "user", user == null ? null : new Gson().toJson(user));
    }

    /**
     * True only after a login or register, not for a guest user.
     */
    public static boolean isUserLogin(Context context) {
        // Reads the flag only: storing a guest UserBean does not make it true, and setUser(null)
        // does not clear it.
        return SPUtil.getBoolean(context, SP_NAME, "isUserLogin");
    }

    public static void setUserLogin(Context context, boolean isLogin) {
        SPUtil.save(context, SP_NAME, "isUserLogin", isLogin);
    }

    /**
     * Logged in: starts cls with the bundle. Otherwise LoginActivity opens and, after a login,
     * starts cls with the bundle itself.
     */
    public static void checkUserLogin(Context context, Class<?> cls, Bundle bundle) {
        if (isUserLogin(context)) {
            IntentUtil.getInstance().jumpDetail(context, cls, bundle, false);
        } else {
            // The caller's bundle is nested whole under "data" rather than merged, so its keys
            // cannot clash with "isCheck" or "jumpClass"; a null bundle leaves "data" out.
            Bundle b = new Bundle();
            b.putBoolean("isCheck", true);
            b.putSerializable("jumpClass", cls);
            if (bundle != null) {
                b.putBundle("data", bundle);
            }
            IntentUtil.getInstance().jumpDetail(context, LoginActivity.class, b, false);
        }
    }

    /**
     * The device's Android id; empty when the device gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null, and mapping it to an empty string lets callers append it
        // without a null check.
        return id == null ? "" : id;
    }

    public static String getChannel(Context context) {
        return context.getString(R.string.app_channel);
    }

    public static boolean isReportChannel(Context context) {
        return SPUtil.getBoolean(context, SP_NAME, "isReportChannel");
    }

    public static void setReportChannel(Context context, boolean isReport) {
        SPUtil.save(context, SP_NAME, "isReportChannel", isReport);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Closes the progress dialog and toasts the server's message, or the fallback when there is
     * no reply or it has no message.
     */
    public static void showApiAlert(Context context, ReturnBean<?> bean, String fallback) {
        // Dismissed first, so error paths need no separate call to close the loading dialog.
        Progress.dismiss(context);
        // A failed request (bean null) and a reply whose message is null or empty both show
        // fallback; only a non-empty server message replaces it.
        String message = bean != null && !StringUtil.isEmpty(bean.getMessage()) ? bean.getMessage() : fallback;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the text to the clipboard; a null toastText shows no toast.
     */
    public static void copyText(String text, String toastText) {
        ClipboardManager cm = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        // Recorded after the copy, so the next resumed screen's clipboard check sees this text as
        // handled and offers no search for it.
        handledClipText = text;
        if (toastText != null) {
            Toast.makeText(instance, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the laid-out view into a picture, saves it and offers it with the text through the
     * share chooser.
     */
    public static void shareImage(Context context, View view, String text) {
        // The view must already be laid out: a width or height of zero makes createBitmap throw.
        // RGB_565 takes two bytes a pixel, so a 1080×1920 view needs about 4 MB instead of about 8
        // MB for ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        // RGB_565 has no alpha, so transparent areas are painted white first.
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        // A null file means the picture could not be written; the share is dropped and the user
        // gets a toast.
        File file = FileUtil.saveBitmap(bitmap, FileUtil.getRandomFileName());
        if (file == null) {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("image/jpeg");
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static boolean isPddAppInstall() {
        try {
            // Only whether the lookup throws matters; flags 0 requests no extra package detail.
            instance.getPackageManager().getPackageInfo(PDD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a page of the JD store with whatever app handles the link.
     */
    public static void openJDUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // instance is the application, not an activity, so starting an activity from it needs the
        // new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    public static void releaseAlibc() {
        // The trade page stand-in keeps no session, so there is nothing to release.
    }

    /**
     * Sizes the home banner to the full width at 5:2 and returns its height.
     */
    public static int setViewParam(Context context, View view) {
        // The view must already have layout params, as it does once inflated into a parent;
        // otherwise lp is null.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 2 / 5 = 432 px.
        lp.height = ScreenUtil.getScreenWidth(context) * 2 / 5;
        view.setLayoutParams(lp);
        return lp.height;
    }
}
