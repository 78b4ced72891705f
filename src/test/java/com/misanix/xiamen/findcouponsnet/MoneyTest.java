/*
 * Robolectric tests of the balance screen (MoneyDetailActivity) and the withdrawal screen
 * (TiXianActivity), both reached from Mine's balance entry, against a StubServer started fresh for
 * each test. richUser prepares money on the server through MineJobs.earn and direct withdrawal
 * calls, balanceFromMine and withdrawScreen walk the UI to each screen, chooseAccount completes
 * the AlipayActivity round trip by hand, and withdraw types an amount and taps only while the
 * button is clickable. Screen texts are checked against the server's balance read back through
 * MineJobs.serverUser, so a withdrawal refused on screen can be told apart from one the server
 * refused.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.AlipayActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.MoneyDetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.TiXianActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.AppRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The balance and the withdrawal, from Mine's balance entry. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Assigned before each test and stopped after it; one test also stops it midway to simulate a
     * failure with no answer.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user with 6.50 earned and nine withdrawals of 0.10 made: 5.60 left, twelve log rows. */
    private UserBean richUser(String phone) throws Exception {
        UserBean u = AppRun.login(phone);
        // earn leaves 6.50 earned and three log rows; the nine 0.10 withdrawals below bring the
        // balance to 6.50 − 0.90 = 5.60 and the log to 3 + 9 = 12 rows.
        MineJobs.earn(u);
        for (int i = 0; i < 9; i++) {
            // These requests go straight to HttpApi, so TiXianActivity's own amount and account
            // checks play no part in them.
            AppRun.call(cb -> HttpApi.getAgentMoney(cb, u.getId(), u.getAccessToken(), "pay@example.com", 0.1, "张三"));
        }
        return u;
    }

    private MoneyDetailActivity balanceFromMine() throws Exception {
        MainActivity main = MineJobs.mine();
        // The user must already be logged in; otherwise the tap yields a login intent and the
        // assertion below fails.
        Intent intent = MineJobs.tap(main, R.id.user_yu_e_layout);
        assertEquals(MoneyDetailActivity.class.getName(), intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    private static TiXianActivity withdrawScreen(MoneyDetailActivity money) throws Exception {
        return AppRun.start(MineJobs.tap(money, R.id.ti_xian));
    }

    /** Chooses the account in AlipayActivity and hands its result back as the system would. */
    private static void chooseAccount(TiXianActivity tiXian, String name, String account) throws Exception {
        tiXian.findViewById(R.id.shu_ru_zhi_fu_bao).performClick();
        // Robolectric records startActivityForResult; the recorded intent is used to build
        // AlipayActivity exactly as the withdrawal screen asked for it.
        ShadowActivity.IntentForResult request = shadowOf(tiXian).getNextStartedActivityForResult();
        assertEquals(AlipayActivity.class.getName(), request.intent.getComponent().getClassName());
        AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, request.intent).setup().get();
        ((EditText) alipay.findViewById(R.id.alipay_name)).setText(name);
        ((EditText) alipay.findViewById(R.id.alipay_account)).setText(account);
        alipay.findViewById(R.id.btn_confirm).performClick();
        // Confirming must finish the screen before its result code and intent are read; reading
        // them earlier would deliver an unset result.
        assertTrue(alipay.isFinishing());
        // receiveResult runs the withdrawal screen's onActivityResult with AlipayActivity's
        // result, as the system would on return.
        shadowOf(tiXian).receiveResult(request.intent, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
    }

    /** Types the amount and taps the button, as a finger could: only while it is clickable. */
    private static boolean withdraw(TiXianActivity tiXian, String amount) throws Exception {
        ((EditText) tiXian.findViewById(R.id.ti_xian_shu_ru)).setText(amount);
        TextView button = tiXian.findViewById(R.id.btn_ti_xian);
        // An unclickable button means the screen refused the input before anything could be sent;
        // tests assert false for an empty or lone-dot amount.
        if (!button.isClickable()) {
            return false;
        }
        button.performClick();
        // Settling lets the withdrawal request and its answer finish before the caller asserts on
        // toasts, dialogs or balances.
        AppRun.settle();
        return true;
    }

    @Test
    public void balanceShowsMoneyAndPagedLogHelpRulesAndWithdrawEntry() throws Exception {
        richUser("13800000021");
        MoneyDetailActivity money = balanceFromMine();
        RecyclerView list = money.findViewById(R.id.recycler_view);
        // The first page holds 10 of the 12 rows, so the rest must come from a second page.
        AppRun.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("¥5.60", text(money, R.id.benefit_amount));
        assertEquals("¥0.00", text(money, R.id.dai_dao_zhang));
        // 6.50 earned in total, 5.60 left after the nine withdrawals, and nothing pending.
        assertEquals("¥6.50", text(money, R.id.lei_ji_dao_zhang));
        // Newest first: the last withdrawal heads the log.
        assertTrue(AppRun.texts(list.getChildAt(0)).contains("-0.10元"));

        // Scrolling to the last row of the first page and pulling up (negative distance) asks for
        // the next page, which adds the remaining two rows.
        list.scrollToPosition(9);
        AppRun.settle();
        AppRun.pull(money.findViewById(R.id.refresh_layout), -400);
        AppRun.settle();
        AppRun.await(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        AppRun.settle();
        // The oldest rows are the earnings, so they appear only once the second page has loaded.
        assertTrue(AppRun.texts(list).contains("分享任务奖励"));
        assertTrue(AppRun.texts(list).contains("+1.50元"));

        // Each tip icon opens a dialog explaining its figure.
        money.findViewById(R.id.money_tip_1).performClick();
        assertTrue(AppRun.dialogTexts().contains("待到账"));
        assertTrue(AppRun.dialogTexts().contains("已经审核成功，但是还没有结算到余额的订单收益"));
        money.findViewById(R.id.money_tip_2).performClick();
        assertTrue(AppRun.dialogTexts().contains("个人在平台所有收益的汇总预估"));

        Intent rules = MineJobs.tap(money, R.id.head_right_image);
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(App.webAddress + "rule", rules.getStringExtra("url"));

        // The withdrawal entry is only checked for its target here; the withdrawal tests start it.
        assertEquals(TiXianActivity.class.getName(), MineJobs.tap(money, R.id.ti_xian).getComponent().getClassName());
    }

    @Test
    public void emptyLogShowsItsNoticeAndAReturnReloadsFromTheFirstPage() throws Exception {
        UserBean u = AppRun.login("13800000022");
        // Built through a controller rather than AppRun.start so the test can pause and resume the
        // same screen later.
        ActivityController<MoneyDetailActivity> controller = Robolectric.buildActivity(MoneyDetailActivity.class,
                MineJobs.tap(MineJobs.mine(), R.id.user_yu_e_layout)).setup();
        MoneyDetailActivity money = controller.get();
        // Settling lets the first log request answer, after which the empty notice is shown.
        AppRun.settle();
        assertTrue(AppRun.texts(money.getWindow().getDecorView()).contains("您还没有余额明细！"));
        assertEquals("¥0.00", text(money, R.id.benefit_amount));

        // Money comes in elsewhere; back on the screen the log is read again from page 1, not added to.
        MineJobs.earn(u);
        // Resuming after money arrived reloads the log and balance: earn's three rows and 6.50.
        controller.pause().resume();
        RecyclerView list = money.findViewById(R.id.recycler_view);
        AppRun.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("¥6.50", text(money, R.id.benefit_amount));
        // A second resume with nothing new still shows 3 rows, not 6, so the reload replaces the
        // list from page 1 instead of appending.
        controller.pause().resume();
        AppRun.settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(money.findViewById(R.id.no_data_layout).isShown());
    }

    @Test
    public void openedLoggedOutItLoadsOnceLoggedInThroughWithdraw() throws Exception {
        // No login and no extras: the screen opens logged out, and its withdrawal entry leads to a
        // login carrying isCheck.
        ActivityController<MoneyDetailActivity> controller = Robolectric.buildActivity(MoneyDetailActivity.class).setup();
        MoneyDetailActivity money = controller.get();
        assertTrue(MineJobs.tap(money, R.id.ti_xian).getBooleanExtra("isCheck", false));
        MineJobs.earn(AppRun.login("13800000023"));
        // Resuming after a login elsewhere loads the log the screen could not load before.
        controller.pause().resume();
        RecyclerView list = money.findViewById(R.id.recycler_view);
        AppRun.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void withdrawToTheChosenAlipayAccount() throws Exception {
        UserBean u = richUser("13800000023");
        TiXianActivity tiXian = withdrawScreen(balanceFromMine());
        // The available amount drops trailing zeros: 5.60 shows as 5.6, while the balance screen
        // keeps two decimals.
        assertEquals("可提现金额 5.6", text(tiXian, R.id.ke_ti_xian_jin_e));

        // A harmless slip in AlipayActivity: the name left out keeps the screen open.
        tiXian.findViewById(R.id.shu_ru_zhi_fu_bao).performClick();
        // Started directly from the recorded intent so this screen can be checked before
        // chooseAccount does the full round trip.
        AlipayActivity alipay = AppRun.start(shadowOf(tiXian).getNextStartedActivityForResult().intent);
        ((EditText) alipay.findViewById(R.id.alipay_account)).setText("pay@example.com");
        alipay.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请填写支付宝姓名和账号", ShadowToast.getTextOfLatestToast());
        assertFalse(alipay.isFinishing());

        chooseAccount(tiXian, "张三", "zhang@example.com");
        assertEquals("zhang@example.com", text(tiXian, R.id.zhi_fu_bao_zhang_hao));
        // 5.60 − 0.29 leaves 5.31, both on screen and on the server; the tolerance absorbs double
        // rounding.
        assertTrue(withdraw(tiXian, "0.29"));
        assertTrue(AppRun.dialogTexts().contains("您的提现金额1~3个工作日内到账，有问题请联系客服，谢谢！"));
        assertEquals("可提现金额 5.31", text(tiXian, R.id.ke_ti_xian_jin_e));
        // The server took exactly what was typed.
        assertEquals(5.31, MineJobs.serverUser(u).getBalanceMoney(), 1e-9);

        // After a second withdrawal the remainder shown is the one 全部提现 takes whole.
        assertTrue(withdraw(tiXian, "1.10"));
        assertEquals("可提现金额 4.21", text(tiXian, R.id.ke_ti_xian_jin_e));
        tiXian.findViewById(R.id.quan_bu_ti_xian).performClick();
        assertEquals("4.21", text(tiXian, R.id.ti_xian_shu_ru));
        assertTrue(withdraw(tiXian, text(tiXian, R.id.ti_xian_shu_ru)));
        assertEquals("可提现金额 0", text(tiXian, R.id.ke_ti_xian_jin_e));
        assertEquals(0, MineJobs.serverUser(u).getBalanceMoney(), 1e-9);
    }

    @Test
    public void withdrawalsOutsideTheRulesAreRefusedBeforeSending() throws Exception {
        UserBean u = richUser("13800000024");
        TiXianActivity tiXian = withdrawScreen(balanceFromMine());
        // An empty field keeps the button unclickable, so nothing is tapped.
        assertFalse(withdraw(tiXian, ""));
        // The tap happens, but with no account chosen the screen stops at a toast.
        assertTrue(withdraw(tiXian, "1"));
        assertEquals("请填写支付宝帐号", ShadowToast.getTextOfLatestToast());

        chooseAccount(tiXian, "张三", "zhang@example.com");
        // 5.61 is one cent above the 5.60 available, and 0.001 is below the 0.01 minimum; both are
        // refused on screen.
        assertTrue(withdraw(tiXian, "5.61"));
        assertEquals("提现金额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw(tiXian, "0.001"));
        assertEquals("提现金额至少为0.01元", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw(tiXian, "."));
        // The server balance is unchanged, so none of the refused amounts was sent.
        assertEquals(5.6, MineJobs.serverUser(u).getBalanceMoney(), 1e-9);
    }

    @Test
    public void failedWithdrawalsShowCode10086sDialogOrTheServersMessage() throws Exception {
        richUser("13800000025");
        MoneyDetailActivity money = balanceFromMine();
        // Two withdrawal screens opened from the same balance screen both start out showing 5.60.
        TiXianActivity first = withdrawScreen(money), second = withdrawScreen(money);
        chooseAccount(first, "张三", "zhang@example.com");
        chooseAccount(second, "张三", "zhang@example.com");
        // The first takes 5, leaving 0.60 on the server; the second still allows 5 because its own
        // figure was never refreshed.
        assertTrue(withdraw(first, "5"));
        // The second screen still counts on 5.60; the server has 0.60 left and answers 10086.
        assertTrue(withdraw(second, "5"));
        assertTrue(AppRun.dialogTexts().contains("平台正在进行收益发放\n请您稍后进行提现"));

        // Logged in on another device: the server's message; with no answer at all, the fallback.
        AppRun.call(cb -> HttpApi.login(cb, "13800000025", "secret", "device-2"));
        assertTrue(withdraw(second, "0.5"));
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // With the server stopped there is no answer at all; the failure arrives asynchronously,
        // hence await, and the screen falls back to its own toast.
        server.stop();
        assertTrue(withdraw(second, "0.5"));
        AppRun.await(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
