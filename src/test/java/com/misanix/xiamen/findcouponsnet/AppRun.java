/*
 * Drives Robolectric activities against a local HTTP server from the test thread. Server replies
 * come back on other threads while their callbacks are posted to the main looper, so await and
 * settle alternate between idling the main looper and sleeping. call builds on await to turn an
 * HttpApi callback into a plain return value, and register, signIn and login chain those calls
 * into a stored user. The remaining helpers act on views: a synthetic touch gesture, taps that
 * report the started intent, and a depth-first walk that collects the visible texts of a screen or
 * dialog.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.VerifyCodeBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the launcher share: waiting for the server's answers and reading a screen. */
public final class AppRun {
    private AppRun() {
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds of wall time. The condition is checked right after the first
        // idle, so a condition that already holds returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks that background threads have queued run
            // first, so the condition sees their effects.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the requests in flight come back, then the main looper run their results. */
    public static void settle() throws Exception {
        // This is a fixed budget of 15 rounds of 40 ms, about 600 ms, whether or not anything is
        // pending. Use await when a condition can be named.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Sends one request through HttpApi and returns the server's reply once the main looper has it (null when it failed in transport). */
    public static ReturnBean<?> call(Consumer<BaseApi.ApiCallback> request) throws Exception {
        // Slot 0 holds the result and slot 1 marks that either callback ran; an array is used so
        // the anonymous callback can write to it. A failure sets only slot 1, which leaves slot 0
        // null and makes the method return null.
        final Object[] reply = new Object[2];
        request.accept(new BaseApi.ApiCallback() {
            @Override
            public void onSuccess(ApiEnum api, Object result, int requestFlag) {
                reply[0] = result;
                reply[1] = true;
            }

            @Override
            public void onFailure(ApiEnum api, String errMsg, int requestFlag) {
                reply[1] = true;
            }
        });
        await(() -> reply[1] != null);
        return (ReturnBean<?>) reply[0];
    }

    /** Registers a user on the server with the verify code it issued, invited by the given invitation code ("" for none); stores nobody. */
    public static UserBean register(String phone, String password, String inviter) throws Exception {
        // The verify code is read back from the server's first reply and fed into register. The
        // two requests must run in this order and share the same phone and device id.
        VerifyCodeBean code = (VerifyCodeBean) call(cb -> HttpApi.getVerifyCode(cb, phone, "device-1")).getData();
        ReturnBean<?> rb = call(cb -> HttpApi.register(cb, phone, code.getVerifyCode(), inviter, password, "device-1"));
        // Fails the test, with the server's message, when the reply code differs from
        // BaseApi.SUCCESS_CODE.
        assertEquals(rb.getMessage(), BaseApi.SUCCESS_CODE, rb.getCode());
        return (UserBean) rb.getData();
    }

    /** Stores the user as logged in, as LoginActivity does. */
    public static UserBean signIn(UserBean user) {
        App.setUser(RuntimeEnvironment.getApplication(), user);
        App.setUserLogin(RuntimeEnvironment.getApplication(), true);
        return user;
    }

    /** Registers a user (password "secret", no inviter) and stores it as LoginActivity does. */
    public static UserBean login(String phone) throws Exception {
        return signIn(register(phone, "secret", ""));
    }

    /** A finger drawn over the view: dy > 0 pulls down (refresh), dy < 0 up (load more). */
    public static void pull(View view, float dy) {
        // All events share the down time t, and the moves are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The move is split into ten equal steps. With dy = -500 the finger goes from the
            // centre to 50, 100, … 500 px above it, and the UP lands at the full offset 120 ms
            // after the down.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Taps a view of the activity and returns the intent it started (null for none). */
    public static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // without a new start returns null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the activity the intent names, as the system starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must name an
        // explicit component. setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The texts of the dialog in front, if one is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the latest dialog has been dismissed, the result is an empty list rather than that
        // dialog's stale texts.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the rest are trimmed, so "  a " is collected as "a".
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
