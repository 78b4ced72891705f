/*
 * Robolectric tests of the order query and of the friends' orders list, both opened from Mine's
 * entries after logging in, against a StubServer started fresh for each test. query types an order
 * number, taps query and settles; row scrolls a list position into view and returns its bound item
 * view; text returns null for hidden fields so tests can assert that something is absent. The
 * expected texts, states and dialogs depend on the orders the server holds for the numbers used
 * here.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.QueryOrderActivity;
import com.misanix.xiamen.findcouponsnet.activity.QueryResultActivity;
import com.misanix.xiamen.findcouponsnet.activity.TaoYouDingDanActivity;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The order query and the friends' orders, from Mine's entries. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The order number the server finds; the other numbers in the failure cases each lead to one
     * particular refusal.
     */
    private static final String FOUND = "180101-111111111111111";
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private QueryOrderActivity queryFromMine() throws Exception {
        // Logging in first keeps the entry from being gated behind LoginActivity.
        AppRun.login("13800000031");
        Intent intent = MineJobs.tap(MineJobs.mine(), R.id.user_ding_dan_cha_xun);
        assertEquals(QueryOrderActivity.class.getName(), intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    private static void query(QueryOrderActivity screen, String orderSN) throws Exception {
        ((EditText) screen.findViewById(R.id.order_edit_text)).setText(orderSN);
        screen.findViewById(R.id.start_query).performClick();
        AppRun.settle();
    }

    @Test
    public void aFoundOrderOpensItsDetails() throws Exception {
        QueryOrderActivity screen = queryFromMine();
        // Whitespace alone counts as no input, so the toast appears and nothing starts.
        query(screen, "   ");
        assertEquals("您还未输入订单号哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Surrounding spaces are dropped before the query, so the order is found and the result
        // shows the bare number.
        query(screen, " " + FOUND + " ");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QueryResultActivity.class.getName(), next.getComponent().getClassName());
        QueryResultActivity result = AppRun.start(next);
        assertEquals("订单号:" + FOUND, AppRun.text(result, R.id.order_sn));
        assertEquals("赣南脐橙 5斤装 当季现摘", AppRun.text(result, R.id.goods_name));
        assertEquals("消费 ¥21.9", AppRun.text(result, R.id.order_amount));
        assertEquals("预估收益 ¥1.08", AppRun.text(result, R.id.order_benefit));
    }

    @Test
    public void ordersNotFoundLimitedOrExpiredGetTheirDialogsAndNoAnswerAnAlert() throws Exception {
        QueryOrderActivity screen = queryFromMine();
        // Each number gets its own dialog and no result screen.
        String[][] cases = {{"180101-999999999999999", "查询不到该订单"}, {"180101-222222222222222", "订单查询受限"},
                {"180101-333333333333333", "该订单已失效"}};
        for (String[] c : cases) {
            query(screen, c[0]);
            assertTrue(c[1], AppRun.dialogTexts().contains(c[1]));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // A failure with no body: the generic alert, the progress closed, and the next tap works again.
        App.serverAddress = "http://127.0.0.1:1/";
        query(screen, FOUND);
        // The connection failure reports asynchronously, so the test waits for the toast; no
        // dialog left afterwards shows the progress was closed.
        AppRun.await(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.dialogTexts().isEmpty());
        // Restoring the server address shows that a query after a failure still works and opens
        // the result.
        server.useInApp();
        query(screen, FOUND);
        AppRun.await(() -> shadowOf(screen).getNextStartedActivity() != null);
    }

    private static TaoYouDingDanActivity ordersFromMine() throws Exception {
        AppRun.login("13800000032");
        Intent intent = MineJobs.tap(MineJobs.mine(), R.id.user_tui_guang_ding_dan);
        assertEquals(TaoYouDingDanActivity.class.getName(), intent.getComponent().getClassName());
        return AppRun.start(intent);
    }

    /** Row i of the list, scrolled into view. */
    private static View row(RecyclerView list, int i) throws Exception {
        // Scrolling then settling makes the list lay out and bind that position; without it the
        // view holder can be null and itemView would throw.
        list.scrollToPosition(i);
        AppRun.settle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden fields read as null, so a missing settlement date can be asserted directly.
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void pinduoduoAndTaobaoOrdersPagedWithTheirStates() throws Exception {
        TaoYouDingDanActivity screen = ordersFromMine();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first tab's first page holds 10 orders.
        AppRun.await(() -> list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals("订单号:A0001", text(first, R.id.ding_dan_hao));
        assertEquals("已成团", text(first, R.id.order_state));
        assertEquals("消费 ¥21.9", text(first, R.id.xiao_fei_jin_e));
        assertEquals("¥1.08", text(first, R.id.jie_suan_jin_e));
        // An order not yet settled hides its settlement date.
        assertNull("not settled yet", text(first, R.id.jie_suan_ri_qi));
        // Newest first; a settled order shows its settlement date, a failed audit none, its amount greyed.
        String[][] expected = {{"A0002", "确认收货"}, {"A0008", "审核成功"}, {"A0009", "审核失败"}, {"A0010", "订单付款"},
                {"A0011", "订单失效"}, {"A0003", "已到账"}, {"A0012", "已到账"}, {"A0013", "确认收货"}, {"A0004", "已成团"}};
        // expected[i - 1] describes row i, since row 0 was checked above.
        for (int i = 1; i < 10; i++) {
            View r = row(list, i);
            assertEquals("订单号:" + expected[i - 1][0], text(r, R.id.ding_dan_hao));
            assertEquals(expected[i - 1][1], text(r, R.id.order_state));
        }
        // Row 6 is a credited order: its amount and settlement date show.
        assertEquals("¥2.82", text(row(list, 6), R.id.jie_suan_jin_e));
        assertNotNull(text(row(list, 6), R.id.jie_suan_ri_qi));
        // Row 3 is the failed audit: its amount is drawn in the grey text colour.
        assertEquals(screen.getResources().getColor(R.color.text_grey),
                ((TextView) row(list, 3).findViewById(R.id.jie_suan_jin_e)).getCurrentTextColor());

        // Scrolling to the last row and pulling up (negative distance) loads the next page, adding
        // one row.
        row(list, 9);
        AppRun.pull(screen.findViewById(R.id.refresh_layout), -400);
        AppRun.settle();
        AppRun.await(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("订单号:A0014", text(row(list, 10), R.id.ding_dan_hao));

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Selecting the second tab replaces the list with that tab's three orders.
        tabs.getTabAt(1).select();
        AppRun.await(() -> list.getAdapter().getItemCount() == 3);
        View tb = row(list, 0);
        assertEquals("订单号:A0005", text(tb, R.id.ding_dan_hao));
        assertEquals("¥5.7", text(tb, R.id.jie_suan_jin_e));
        assertEquals("审核成功", text(row(list, 1), R.id.order_state));

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        tb = row(list, 0);
        // Long-clicking the order number copies it without the label prefix; long-clicking the
        // title copies the title; each confirms with a toast.
        assertTrue(tb.findViewById(R.id.ding_dan_hao).performLongClick());
        assertEquals("A0005", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号已复制", ShadowToast.getTextOfLatestToast());
        assertTrue(tb.findViewById(R.id.shang_pin_title).performLongClick());
        assertEquals("哑光口红套装 3支", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("商品标题已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLateAnswerOfTheOtherTabIsDroppedAndAFailureAlerts() throws Exception {
        TaoYouDingDanActivity screen = ordersFromMine();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppRun.await(() -> list.getAdapter().getItemCount() == 10);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Taobao, then straight back to Pinduoduo before either answers: only Pinduoduo's orders stay.
        tabs.getTabAt(1).select();
        // Switching back before either answer arrives: after settling, only the first tab's orders
        // remain, so the late answer from the second tab is dropped.
        tabs.getTabAt(0).select();
        AppRun.settle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("订单号:A0001", text(row(list, 0), R.id.ding_dan_hao));

        // Logging in from a second device ends this session, so the refresh (positive pull
        // distance) fails with the server's message.
        AppRun.call(cb -> HttpApi.login(cb, "13800000032", "secret", "device-2"));
        AppRun.pull(screen.findViewById(R.id.refresh_layout), 400);
        AppRun.settle();
        AppRun.await(() -> "您的账号已在其他设备登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh keeps the rows already shown instead of clearing them.
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
