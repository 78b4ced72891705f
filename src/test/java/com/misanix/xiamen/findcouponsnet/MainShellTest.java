/*
 * Tests MainActivity's tab shell and its startup user requests against StubServer. Each test gets
 * a fresh server and clears the static App.profitRateBean. The shell builds its tabs only after
 * the profit rate has loaded, and a value left from an earlier test would skip that wait.
 * startMain builds the activity, waits for both the rate and the home fragment, then idles the
 * looper. shown, click and channelReports read fragment visibility, tap a tab's radio button, and
 * count the channel-report log lines.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.fragment.MineFragment;
import com.misanix.xiamen.findcouponsnet.fragment.SouQuanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main shell (tabs after the profit rate, the share tab's login, the index extra, back twice) and the startup user requests. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
        // Without this reset, the rate loaded by an earlier test would still be set and the awaits
        // below would pass too early.
        App.profitRateBean = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tabsWaitForTheRateThenSwitchByTheRadioGroup() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        FragmentManager fm = main.getSupportFragmentManager();
        // Right after create, the fragment manager is empty. The home fragment arrives only once
        // the rate request has answered, which the await below waits for.
        assertTrue(fm.getFragments().isEmpty());
        controller.start().resume().visible();
        AppRun.await(() -> App.profitRateBean != null && shown(fm, "mainFragment"));

        // Each radio maps to a tag: radio 2 to fuliFragment, radio 4 to mineFragment, radio 1 to
        // mainFragment. A switch hides the previous tab's fragment.
        click(main, R.id.main_tab_radio_2);
        assertTrue(fm.findFragmentByTag("fuliFragment") instanceof SouQuanFragment);
        assertTrue(shown(fm, "fuliFragment") && !shown(fm, "mainFragment"));
        click(main, R.id.main_tab_radio_4);
        assertTrue(fm.findFragmentByTag("mineFragment") instanceof MineFragment);
        assertTrue(shown(fm, "mineFragment") && !shown(fm, "fuliFragment"));

        // Logged out, the share tab asks for a login; the mine tab stays, checked, so 分享 can be tapped again.
        click(main, R.id.main_tab_radio_3);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isCheck", false));
        // The share tab's fragment is never created while logged out.
        assertNull(fm.findFragmentByTag("quanFragment"));
        assertTrue(shown(fm, "mineFragment"));
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_radio_4)).isChecked());
        click(main, R.id.main_tab_radio_3);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.main_tab_radio_1);
        assertTrue(shown(fm, "mainFragment") && !shown(fm, "mineFragment"));
    }

    @Test
    public void aFailedProfitRateShowsTheAlertOnly() throws Exception {
        // Stopping the server before the activity starts makes the profit-rate request fail.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        assertNull(App.profitRateBean);
        // After the failure, no tab fragment is added and no guest user is stored.
        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
        assertNull(App.getUser(main));
        assertTrue(AppRun.dialogTexts().isEmpty());
    }

    @Test
    public void theIndexExtraSelectsTheFirstTabAndBackTwiceLeaves() throws Exception {
        // index 3 selects the fourth tab (Mine), and index 1 below selects the second
        // (fuliFragment). An index of 7 matches no tab, so only the home fragment exists.
        MainActivity main = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 3));
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(shown(fm, "mineFragment") && !shown(fm, "mainFragment"));
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_radio_4)).isChecked());

        // As the task root, the first back press only shows a toast and the second one finishes.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Above other screens of the task, one press leaves.
        MainActivity welfare = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1));
        assertTrue(shown(welfare.getSupportFragmentManager(), "fuliFragment"));
        // Once this activity is no longer the task root, a single back press finishes it.
        shadowOf(welfare).setIsTaskRoot(false);
        welfare.onBackPressed();
        assertTrue(welfare.isFinishing());

        // An index outside the four tabs leaves the home tab alone.
        MainActivity other = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 7));
        assertTrue(shown(other.getSupportFragmentManager(), "mainFragment"));
        assertNull(other.getSupportFragmentManager().findFragmentByTag("fuliFragment"));
        assertNull(other.getSupportFragmentManager().findFragmentByTag("mineFragment"));
    }

    @Test
    public void aGuestLogsInThenIsRefreshedAndReportsTheChannelOnce() throws Exception {
        // A device id lets startup create a guest, whose nickname is the fixed prefix followed by
        // the guest's id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity first = startMain(null);
        AppRun.await(() -> App.getUser(first) != null);
        UserBean guest = App.getUser(first);
        assertFalse(App.isUserLogin(first));
        assertEquals("游客" + guest.getId(), guest.getNickName());
        assertFalse(App.isReportChannel(first));

        // The stored user is refreshed from the server and the channel goes out once.
        guest.setNickName("old name");
        App.setUser(first, guest);
        MainActivity second = startMain(null);
        AppRun.await(() -> App.isReportChannel(second) && !"old name".equals(App.getUser(second).getNickName()));
        assertEquals(guest.getId(), App.getUser(second).getId());
        // Exactly one report after the second start. The third start below leaves the count at
        // one, because isReportChannel is already true.
        assertEquals(1, channelReports());

        startMain(null);
        AppRun.settle();
        assertEquals(1, channelReports());
    }

    @Test
    public void noDeviceIdMeansNoGuestAndARejectedTokenKeepsTheStoredUser() throws Exception {
        // No ANDROID_ID is set in this test, so startup has no device to create a guest for.
        MainActivity main = startMain(null);
        AppRun.settle();
        assertNull(App.getUser(main));

        // A stored user whose token the server rejects. After a restart, the stored nickname is
        // unchanged and no channel report is marked.
        App.setUser(main, new Gson().fromJson("{\"id\":42,\"accessToken\":\"expired\",\"nickName\":\"stored\"}", UserBean.class));
        MainActivity again = startMain(null);
        AppRun.settle();
        assertEquals("stored", App.getUser(again).getNickName());
        assertFalse(App.isReportChannel(again));
    }

    private MainActivity startMain(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Both conditions are awaited: the rate alone does not mean the home fragment has been
        // committed yet.
        AppRun.await(() -> App.profitRateBean != null && main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static int channelReports() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            // Counts only error-level entries under the MainActivity tag whose message matches
            // exactly.
            if (item.type == Log.ERROR && item.msg.equals("提交渠道号成功")) {
                n++;
            }
        }
        return n;
    }

    private static boolean shown(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        // isVisible is false for a hidden fragment, so this tells which tab is current, not just
        // which ones exist.
        return fragment != null && fragment.isVisible();
    }

    private static void click(MainActivity main, int radioId) {
        main.findViewById(radioId).performClick();
        // Idling runs the fragment transaction the click posted, before anything is asserted.
        ShadowLooper.idleMainLooper();
    }

    private static void settle() throws Exception {
        AppRun.settle();
    }
}
