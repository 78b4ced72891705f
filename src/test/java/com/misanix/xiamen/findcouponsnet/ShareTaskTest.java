/*
 * Exercises the share-task tab of MainActivity, the reward detail screen and the reward withdrawal
 * screen against a StubServer. openShareTab selects the third tab and waits for its four task
 * rows. Its fields are used by snatch and by the row reads, so it must run first. snatch taps a
 * task, expects the wait dialog and then the DialogDetailShare sheet, and gives that sheet window
 * focus. Server state is checked directly through HttpApi calls made with MaterialFeedTest.call.
 * The failure test routes the app through a local relay that breaks only the goods-detail request.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.activity.GetRewardActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.RewardDetailActivity;
import com.misanix.xiamen.findcouponsnet.bean.ShareTaskBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.fragment.ShareFragment;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.widget.DialogDetailShare;
import com.misanix.xiamen.findcouponsnet.widget.DialogGetReward;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.call;
import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.chooser;
import static com.misanix.xiamen.findcouponsnet.AppRun.login;
import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The share-task tab (ShareFragment), the reward detail and the reward withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class ShareTaskTest {
    private StubServer server;
    private MainActivity main;
    /**
     * The task list of the share tab. It is set by openShareTab and read through row by position.
     */
    private RecyclerView tasks;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void openTaskIsSnatchedSharedAndClaimed() throws Exception {
        login("13800000101");
        openShareTab();
        // Row 1 is task 501, which is still open and shows its reward.
        assertTrue(AppRun.texts(row(tasks, 1)).contains("立即分享即赚¥1.5"));

        // Task 501 (goods p1003): snatched, then the sheet with the poster and the share-parameter pictures.
        DialogDetailShare sheet = snatch(1);
        assertTrue(AppRun.dialogTexts().contains("赣南脐橙 5斤装 当季现摘"));
        RecyclerView pictures = sheet.findViewById(R.id.share_image_rv);
        // The sheet offers four pictures. Tapping one opens a preview URL with the resized
        // _500x500.jpg suffix.
        assertEquals(4, pictures.getAdapter().getItemCount());
        pictures.getChildAt(1).performClick();
        assertEquals(server.address() + "img/goods_p1003_1.png_500x500.jpg", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        pictures.getChildAt(1).findViewById(R.id.mark).performClick();
        sheet.findViewById(R.id.share_main_mark).performClick();
        sheet.findViewById(R.id.share_wechat).performClick();
        Intent send = chooser(main);
        // One marked picture plus the main picture gives two streams in the share intent.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("赣南脐橙 5斤装 当季现摘\n"));
        assertFalse(sheet.isShowing());
        // After the share, the row changes to its done-to-claim state.
        assertTrue(AppRun.texts(row(tasks, 1)).contains("完成分享领取奖励"));

        // Done-to-claim: continue reopens the sheet; complete claims the reward and greys the row.
        row(tasks, 1).findViewById(R.id.item_share_benefit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof DialogGetReward);
        // The right button continues, which shows the same sheet instance again.
        ask.findViewById(R.id.window_dialog_btn_right).performClick();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btn_cancel).performClick();
        row(tasks, 1).findViewById(R.id.item_share_benefit).performClick();
        // The left button completes the task. After settling, the row shows the reward as claimed.
        ShadowDialog.getLatestDialog().findViewById(R.id.window_dialog_btn_left).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(row(tasks, 1)).contains("已领取奖励"));
        row(tasks, 1).findViewById(R.id.item_share_benefit).performClick();
        // A tap on a claimed row shows no new dialog, so the latest dialog is still the closed
        // one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Task 502: the main picture stays chosen from the last share; with none chosen the sheet asks for one.
        sheet = snatch(2);
        // The main picture is still marked from the last share, so this click unmarks it. The
        // share then has no picture and only shows a toast.
        sheet.findViewById(R.id.share_main_mark).performClick();
        sheet.findViewById(R.id.share_moment).performClick();
        AppRun.await(() -> "请选择图片".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.share_main_mark).performClick();
        sheet.findViewById(R.id.share_moment).performClick();
        assertEquals(1, chooser(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A reload (the share tab's own layout: the hidden home tab has one too) shows what the server kept.
        row(tasks, 0);
        // The downward pull goes to the parent of tasks, the refresh layout of the share tab.
        AppRun.pull(((View) tasks.getParent()), 400);
        AppRun.settle();
        List<String> first = AppRun.texts(row(tasks, 1)), second = AppRun.texts(row(tasks, 2));
        assertTrue(first.contains("已领取奖励") && first.contains("19"));
        assertTrue(second.contains("完成分享领取奖励") && second.contains("4"));
    }

    @Test
    public void failedStepsTakeTheProgressDown() throws Exception {
        UserBean other = login("13800000111");
        login("13800000112");
        openShareTab();
        // Task 503 had one place left, which another user takes first.
        call(cb -> HttpApi.snatchTask(cb, other.getId(), other.getAccessToken(), 503));
        row(tasks, 3).findViewById(R.id.item_share_benefit).performClick();
        assertTrue(AppRun.dialogTexts().contains("请稍候"));
        AppRun.await(() -> "任务已被抢完".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused snatch leaves the row in its open state.
        assertTrue(AppRun.texts(row(tasks, 3)).contains("立即分享即赚¥2"));

        // The goods detail, the last step before the sheet, fails: the progress goes and the user is told.
        HttpServer relay = relayFailingGoodsDetail();
        try {
            row(tasks, 1).findViewById(R.id.item_share_benefit).performClick();
            AppRun.await(() -> "获取商品详情失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The relay is stopped even if a check fails. App.serverAddress still points at it,
            // which is why useInApp is called again before the next step.
            relay.stop(0);
        }

        // Another user logged in since the tab was built: the snatch is theirs.
        server.useInApp();
        // The tab was built for the second user. Signing the other user in shows that the snatch
        // is made for whoever is logged in at tap time.
        AppRun.signIn(other);
        snatch(2);
        @SuppressWarnings("unchecked")
        List<ShareTaskBean> theirs = (List<ShareTaskBean>) call(cb -> HttpApi.getShareTaskList(cb, other.getId(), other.getAccessToken(), 1, 10));
        // The other user's list from the server shows task 502 with status 1.
        assertEquals(1, theirs.stream().filter(t -> t.getId() == 502).findFirst().get().getTaskStatus());
    }

    @Test
    public void rewardsAreListedAndWithdrawnToTheBalance() throws Exception {
        UserBean user = login("13800000121");
        // Snatching and completing tasks 501 and 502 through the API gives rewards of 1.5 and 3,
        // for 4.5 in total.
        for (long task : new long[]{501, 502}) {
            call(cb -> HttpApi.snatchTask(cb, user.getId(), user.getAccessToken(), task));
            call(cb -> HttpApi.shareComplete(cb, user.getId(), user.getAccessToken(), task));
        }
        openShareTab();
        row(tasks, 0).findViewById(R.id.btn_view_benefit).performClick();
        RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.await(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("+1.5元"));
        List<String> shown = AppRun.texts(detail.getWindow().getDecorView());
        assertEquals("¥4.5", shown.get(shown.indexOf("累计奖励") + 1));
        // The 3-yuan record is listed before the 1.5-yuan record.
        assertTrue(shown.indexOf("+3元") < shown.indexOf("+1.5元"));

        detail.findViewById(R.id.btn_get_reward).performClick();
        GetRewardActivity reward = Robolectric.buildActivity(GetRewardActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View screen = reward.getWindow().getDecorView();
        AppRun.await(() -> AppRun.texts(screen).contains("¥4.5"));
        assertTrue(AppRun.texts(screen).contains("您还没有奖励提现记录哦！"));

        reward.findViewById(R.id.ti_xian).performClick();
        // Withdrawal moves all 4.5 to the balance. The available amount drops to 0, the withdrawn
        // total becomes 4.5, and a record replaces the empty-list text.
        AppRun.await(() -> AppRun.texts(screen).contains("+4.5元"));
        assertTrue(AppRun.dialogTexts().contains("提现成功"));
        shown = AppRun.texts(screen);
        assertEquals("¥0", shown.get(shown.indexOf("可提取奖励") + 1));
        assertEquals("¥4.5", shown.get(shown.indexOf("累计提取") + 1));
        assertFalse(shown.contains("您还没有奖励提现记录哦！"));
        assertEquals(4.5, ((UserBean) call(cb -> HttpApi.getUserInfo(cb, user.getId(), user.getAccessToken()))).getBalanceMoney(), 0.001);

        // Nothing left to withdraw: the server says so and the records stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        reward.findViewById(R.id.ti_xian).performClick();
        AppRun.await(() -> "暂无可提现的奖励".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only one text ends in 元, so the refused second withdrawal added no record.
        assertEquals(1, AppRun.texts(screen).stream().filter(t -> t.endsWith("元")).count());
    }

    // ---- helpers

    private void openShareTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        main.findViewById(R.id.main_tab_radio_3).performClick();
        AppRun.settle();
        ShareFragment share = (ShareFragment) main.getSupportFragmentManager().findFragmentByTag("quanFragment");
        tasks = share.getView().findViewById(R.id.recycler_view);
        AppRun.await(() -> tasks.getAdapter().getItemCount() == 4);
        AppRun.settle();
    }

    /** Taps an open task's button and waits for the share sheet, given focus as the window manager does. */
    private DialogDetailShare snatch(int position) throws Exception {
        // Taps the task button. The wait dialog must show first, and the sheet follows only after
        // the server's answers.
        row(tasks, position).findViewById(R.id.item_share_benefit).performClick();
        assertTrue(AppRun.dialogTexts().contains("请稍候"));
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof DialogDetailShare && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ShadowViewRootImpl) Shadow.extract(sheet.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        AppRun.settle();
        return (DialogDetailShare) sheet;
    }

    /** A relay that sends every request on to the stand-in server but drops the goods detail, as a broken connection does. */
    private HttpServer relayFailingGoodsDetail() throws Exception {
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            // Drops the leading slash so the path can be appended to server.address(), which ends
            // in a slash.
            String path = ex.getRequestURI().toString().substring(1);
            boolean drop = path.startsWith("api/goods/getGoodsDetail");
            ex.getResponseHeaders().set("Location", server.address() + path);
            // Every other path gets a 307 redirect to the same path on the server. The goods
            // detail gets a 502 status. A length of -1 means no response body is sent.
            ex.sendResponseHeaders(drop ? 502 : 307, -1);
            ex.close();
        });
        relay.start();
        // Points the app at the relay. Later steps need App.serverAddress set back to the server
        // once the relay is stopped.
        App.serverAddress = "http://127.0.0.1:" + relay.getAddress().getPort() + "/";
        return relay;
    }
}
