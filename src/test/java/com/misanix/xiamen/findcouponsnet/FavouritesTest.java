/*
 * Drives the favourites screen against a StubServer that is started before and stopped after each
 * test. Each test logs a user in and stores favourites on the server through HttpApi. It then
 * opens ShouCangJiaActivity from the intent that the Mine entry produces and waits for the adapter
 * to fill. The row helpers scroll the RecyclerView and idle the main looper so a row's view holder
 * exists before it is read or clicked. Detail screens are built from the intents the list started,
 * and their results are handed back to the list through receiveResult.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The favourites list, reached from Mine, home, the detail page and the channel screens. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Started anew for each test, so favourites stored in one test never appear in another.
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

    /** Makes p1001, p1002 ... (then t2001, t2002) the user's favourites, the last one newest. */
    private static void favourite(UserBean user, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            String id = i < 10 ? String.format("p1%03d", i + 1) : "t200" + (i - 9);
            AppRun.call(cb -> HttpApi.addFavoriteGood(cb, user.getId(), user.getAccessToken(), id, id.startsWith("p") ? "1" : "2", "0"));
        }
    }

    private static RecyclerView rows(ShouCangJiaActivity list) {
        return list.findViewById(R.id.recycler_view);
    }

    /**
     * Scrolling first and then idling the main looper lets the RecyclerView lay out the holder for
     * this position. Without that, findViewHolderForAdapterPosition can return null for a row not
     * on screen, and reading itemView would throw.
     */
    private static View row(ShouCangJiaActivity list, int position) {
        RecyclerView rv = rows(list);
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(ShouCangJiaActivity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void favouritesFromMineOpenTheDetailAndLoseTheRowsRemoved() throws Exception {
        UserBean user = AppRun.login("13700000001");
        favourite(user, 4);
        Intent intent = DetailTest.tapOnMine(R.id.user_shou_cang_jia);
        assertEquals(ShouCangJiaActivity.class.getName(), intent.getComponent().getClassName());
        ShouCangJiaActivity list = Robolectric.buildActivity(ShouCangJiaActivity.class, intent).setup().get();
        // With four favourites, p1001 to p1004, shown newest first, row 0 is p1004 and row 1 is
        // p1003, which the click below checks.
        AppRun.await(() -> rows(list).getAdapter().getItemCount() == 4);
        assertTrue(title(list, 0).contains("攀枝花凯特芒果"));
        assertTrue(title(list, 1).contains("赣南脐橙"));

        // A row opens its detail, which unfavourites it and hands the row back to drop.
        row(list, 1).performClick();
        // Clicking row 1 started the detail for p1003, which travels as a MainDataBean extra.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1003", ((MainDataBean) open.getSerializableExtra("mainDataBean")).getCommodityId());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        AppRun.await(() -> "已收藏".equals(AppRun.text(detail, R.id.detail_shou_cang_text)));
        detail.findViewById(R.id.detail_shou_cang_layout).performClick();
        AppRun.await(() -> "收藏".equals(AppRun.text(detail, R.id.detail_shou_cang_text)));
        detail.findViewById(R.id.detail_btn_back).performClick();
        // The detail's result carries the row to drop, so handing it back takes the list from 4
        // rows to 3.
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(3, rows(list).getAdapter().getItemCount());
        assertFalse(title(list, 1).contains("赣南脐橙"));

        // Two rows chosen and deleted: they go from the list and from the server.
        row(list, 0).findViewById(R.id.select_state).performClick();
        row(list, 2).findViewById(R.id.select_state).performClick();
        // The rows left are p1004, p1002 and p1001. Choosing rows 0 and 2 should leave only p1002.
        list.findViewById(R.id.btn_delete).performClick();
        AppRun.await(() -> AppRun.dialogTexts().contains("删除成功"));
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // A pull down reloads the list from the server. Still having one row afterwards shows the
        // delete reached the server, not only the adapter.
        AppRun.pull(list.findViewById(R.id.refresh_layout), 400);
        AppRun.settle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertTrue(title(list, 0).contains("婴儿纯棉口水巾"));
        assertFalse(list.findViewById(R.id.no_data_text).isShown());
    }

    @Test
    public void pagesLoadMoreAndRefreshAndMistakesAreRefused() throws Exception {
        // A guest is asked to log in, then sent on to the list.
        Intent gate = DetailTest.tapOnMine(R.id.user_shou_cang_jia);
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(ShouCangJiaActivity.class, gate.getSerializableExtra("jumpClass"));

        UserBean user = AppRun.login("13700000002");
        favourite(user, 12);
        ShouCangJiaActivity list = Robolectric.buildActivity(ShouCangJiaActivity.class, DetailTest.tapOnMine(R.id.user_shou_cang_jia)).setup().get();
        // Of the 12 favourites only the first page of 10 arrives at first.
        AppRun.await(() -> rows(list).getAdapter().getItemCount() == 10);
        View refresh = list.findViewById(R.id.refresh_layout);
        row(list, 9);
        // After scrolling to the last row, a negative pull drags the list up and loads the next
        // page, which holds the remaining 2 rows.
        AppRun.pull(refresh, -400);
        AppRun.await(() -> rows(list).getAdapter().getItemCount() == 12);
        assertTrue(title(list, 11).contains("土鸡蛋"));
        row(list, 0);
        AppRun.settle();
        // A pull down from the top reloads only the first page, so the count falls back from 12 to
        // 10.
        AppRun.pull(refresh, 400);
        AppRun.settle();
        assertEquals(10, rows(list).getAdapter().getItemCount());

        // Delete with nothing chosen.
        list.findViewById(R.id.btn_delete).performClick();
        assertEquals("请先选择要删除的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(list).getAdapter().getItemCount());

        // Back from a detail that kept the favourite: the row stays.
        row(list, 3).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The started intent names the row's position, 3, which a detail result would later give
        // back to be dropped.
        assertEquals(3, open.getIntExtra("deletePosition", -1));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        AppRun.settle();
        // Leaving by back without unfavouriting returns a result that does not remove the row, so
        // the count stays at 10.
        detail.onBackPressed();
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(10, rows(list).getAdapter().getItemCount());

        // The detail page's own entry leads here too.
        detail.findViewById(R.id.detail_shou_cang_jia).performClick();
        assertEquals(ShouCangJiaActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
