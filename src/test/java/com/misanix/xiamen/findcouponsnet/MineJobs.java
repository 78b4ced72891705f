/*
 * Helpers for the tests of Mine's jobs. earn and serverUser make requests through AppRun.call with
 * the user's id and token. mine builds MainActivity, switches to the Mine tab, and keeps its
 * controller in a static field that resumeMine reuses. mine must therefore be called before
 * resumeMine, and each call to mine replaces the kept controller.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the tests of Mine's jobs share: a user the server issued, and Mine's entries as a user taps them. */
final class MineJobs {
    private MineJobs() {
    }

    /** Earns the share tasks' rewards (1.50, 3.00, 2.00) and takes each into the balance: 6.50 in three log rows. */
    static void earn(UserBean u) throws Exception {
        // For each task it snatches, completes the share, and then withdraws. Each withdrawal must
        // answer SUCCESS_CODE, so any failure stops at the task it happened on.
        for (long task : new long[]{501, 502, 503}) {
            AppRun.call(cb -> HttpApi.snatchTask(cb, u.getId(), u.getAccessToken(), task));
            AppRun.call(cb -> HttpApi.shareComplete(cb, u.getId(), u.getAccessToken(), task));
            assertEquals(BaseApi.SUCCESS_CODE, AppRun.call(cb -> HttpApi.withdrawTaskReward(cb, u.getId(), u.getAccessToken())).getCode());
        }
    }

    /** The user as the server has them now. */
    static UserBean serverUser(UserBean u) throws Exception {
        return (UserBean) AppRun.call(cb -> HttpApi.getUserInfo(cb, u.getId(), u.getAccessToken())).getData();
    }

    /**
     * Static, and overwritten by each call to mine(). It holds only the most recent main screen.
     */
    private static ActivityController<MainActivity> mineController;

    /** The main screen with the Mine tab shown. */
    static MainActivity mine() throws Exception {
        mineController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mineController.get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        main.findViewById(R.id.main_tab_radio_4).performClick();
        // mineView stays null until the Mine fragment exists and is visible.
        AppRun.await(() -> mineView(main) != null);
        AppRun.settle();
        return main;
    }

    /** Mine shown again (coming back from another screen), once its requests have answered. */
    static void resumeMine() throws Exception {
        // Pausing and then resuming runs Mine's resume work again, and settling lets its requests
        // answer.
        mineController.pause().resume();
        AppRun.settle();
    }

    /** Mine's view, while it is the shown tab. */
    static View mineView(MainActivity main) {
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        // null when the fragment has not been added yet or is hidden behind another tab.
        return mine == null || !mine.isVisible() ? null : mine.getView();
    }

    /** Taps a view of the screen (an entry of Mine, say) and returns the intent it started. */
    static Intent tap(Activity activity, int id) {
        Intent next = AppRun.tap(activity, id);
        // Fails when the tap started no activity.
        assertNotNull(next);
        return next;
    }
}
