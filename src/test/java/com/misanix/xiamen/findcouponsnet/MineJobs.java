package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.VerifyCodeBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of Mine's jobs share: a user the server issued, and Mine's entries as a user taps them. */
final class MineJobs {
    private MineJobs() {
    }

    interface Request {
        void send(BaseApi.ApiCallback cb);
    }

    /** Sends one request through HttpApi and returns the server's reply once the main looper has it. */
    static ReturnBean<?> call(Request request) throws Exception {
        final Object[] reply = new Object[2];
        request.send(new BaseApi.ApiCallback() {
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
        AppRun.await(() -> reply[1] != null);
        return (ReturnBean<?>) reply[0];
    }

    /** Registers with the code the server issues and stores the user as LoginActivity does. */
    static UserBean login(String phone) throws Exception {
        return login(register(phone, ""));
    }

    /** Registers a user, invited by the given invitation code ("" for none), and stores nobody. */
    static UserBean register(String phone, String inviter) throws Exception {
        VerifyCodeBean code = (VerifyCodeBean) call(cb -> HttpApi.getVerifyCode(cb, phone, "device-1")).getData();
        ReturnBean<?> rb = call(cb -> HttpApi.register(cb, phone, code.getVerifyCode(), inviter, "secret", "device-1"));
        assertEquals(rb.getMessage(), BaseApi.SUCCESS_CODE, rb.getCode());
        return (UserBean) rb.getData();
    }

    static UserBean login(UserBean user) {
        App.setUser(RuntimeEnvironment.getApplication(), user);
        App.setUserLogin(RuntimeEnvironment.getApplication(), true);
        return user;
    }

    /** Earns the share tasks' rewards (1.50, 3.00, 2.00) and takes each into the balance: 6.50 in three log rows. */
    static void earn(UserBean u) throws Exception {
        for (long task : new long[]{501, 502, 503}) {
            call(cb -> HttpApi.snatchTask(cb, u.getId(), u.getAccessToken(), task));
            call(cb -> HttpApi.shareComplete(cb, u.getId(), u.getAccessToken(), task));
            assertEquals(BaseApi.SUCCESS_CODE, call(cb -> HttpApi.withdrawTaskReward(cb, u.getId(), u.getAccessToken())).getCode());
        }
    }

    /** The user as the server has them now. */
    static UserBean serverUser(UserBean u) throws Exception {
        return (UserBean) call(cb -> HttpApi.getUserInfo(cb, u.getId(), u.getAccessToken())).getData();
    }

    /** The main screen with the Mine tab shown. */
    static MainActivity mine() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        main.findViewById(R.id.main_tab_radio_4).performClick();
        AppRun.await(() -> mineView(main) != null);
        AppRun.settle();
        return main;
    }

    private static View mineView(MainActivity main) {
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        return mine == null || !mine.isVisible() ? null : mine.getView();
    }

    /** Taps a view of the screen (an entry of Mine, say) and returns the intent it started. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drawn up (dy < 0) or down over the view. */
    static void pull(View v, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppRun.settle();
    }

    /** Builds the activity the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
