/*
 * Drives the welfare tab of MainActivity under Robolectric against a StubServer. The setup builds
 * the activity and clicks the tab's radio button. It then waits until the fragment tagged
 * fuliFragment is a SouQuanFragment showing 7 keyword items and 11 goods items. Each test clicks
 * something and reads the Intent it started from the activity's shadow; some then build the
 * started activity from that Intent to check what it loads from the same server. A server is
 * started before and stopped after every test, so a test may stop it early to make requests fail.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.activity.CategoryActivity;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchInputActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchResultActivity;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.fragment.SouQuanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The welfare tab (SouQuanFragment), MainActivity's tab 1, opened by its radio button. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTabTest {
    private StubServer server;
    private MainActivity main;
    private View root;

    @Before
    public void openWelfareTab() throws Exception {
        // The server is put in use before the activity is built, so the activity's first requests
        // already meet it.
        server = StubServer.start().useInApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        main.findViewById(R.id.main_tab_radio_2).performClick();
        // instanceof is false for null, so this waits both for the fragment to exist and for it to
        // be the welfare one.
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("fuliFragment") instanceof SouQuanFragment);
        root = main.getSupportFragmentManager().findFragmentByTag("fuliFragment").getView();
        // The tests assume these counts: 7 keyword items, one of them the label, and 11 goods
        // items, which one load-more takes to 21.
        AppRun.await(() -> keywords().getAdapter().getItemCount() == 7 && goods().getAdapter().getItemCount() == 11);
        AppRun.settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void hotKeywordsOpenSearchResultsForTheirWord() throws Exception {
        // Position 0 of the keyword list is this label, so the words start at adapter position 1.
        assertEquals("热搜:", AppRun.texts(keywords().getChildAt(0)).get(0));
        // Each case is an adapter position, the keyword its Intent must carry, and a title that
        // search must show.
        String[][] cases = {{"1", "芒果", "攀枝花凯特芒果 3斤"}, {"2", "面膜", "玻尿酸补水面膜 20片"}};
        for (String[] c : cases) {
            // findViewHolderForAdapterPosition gives null for an item that is not laid out, so
            // positions 1 and 2 must be on screen.
            keywords().findViewHolderForAdapterPosition(Integer.parseInt(c[0])).itemView.performClick();
            // getNextStartedActivity removes the Intent it returns, so each click's Intent is read
            // before the next click.
            Intent intent = next();
            assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(c[1], intent.getSerializableExtra("keyword"));
            // Building the result activity from that very Intent checks that the keyword reaches
            // its search: 芒果 must bring up the mango.
            final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
            AppRun.await(() -> AppRun.texts(result.findViewById(R.id.recycler_view)).contains(c[2]));
        }
    }

    @Test
    public void twelveCategoryButtonsOpenTheirCategory() throws Exception {
        RecyclerView buttons = root.findViewById(R.id.sou_quan_button_rv);
        String[] names = {"美食", "母婴", "水果", "服饰", "百货", "美妆", "电器", "男装", "家纺", "鞋包", "运动", "手机"};
        int[] ids = {1, 4, 13, 14, 15, 16, 18, 743, 818, 1281, 1451, 1543};
        // getChildCount counts laid-out children only, so all 12 buttons must be on screen for
        // getChildAt(i) to be button i.
        assertEquals(12, buttons.getChildCount());
        Intent fruit = null;
        for (int i = 0; i < 12; i++) {
            buttons.getChildAt(i).performClick();
            Intent intent = next();
            assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
            CategoryBean category = (CategoryBean) intent.getSerializableExtra("categoryBean");
            assertEquals(names[i], category.getName());
            assertEquals(ids[i], category.getCategoryId());
            // Icons go by position: i = 2 expects the mipmap icon_re_sou_3.
            assertEquals(main.getResources().getIdentifier("icon_re_sou_" + (i + 1), "mipmap", main.getPackageName()),
                    category.getImageId());
            // i = 2 is 水果 with id 13; its Intent is kept to open that category below.
            if (i == 2) {
                fruit = intent;
            }
        }
        // The category's goods, and only those (Pinduoduo, category 13).
        final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, fruit).setup().get();
        AppRun.await(() -> AppRun.texts(category.findViewById(R.id.frame_layout)).contains("赣南脐橙 5斤装 当季现摘"));
        // Read only after the wait, so the expected orange is already in before the other two
        // titles are checked.
        List<String> shown = AppRun.texts(category.findViewById(R.id.frame_layout));
        assertTrue(shown.contains("攀枝花凯特芒果 3斤"));
        assertFalse(shown.contains("玻尿酸补水面膜 20片"));
    }

    @Test
    public void recommendedGoodsPageByPullAndOpenDetail() throws Exception {
        // A negative pull moves the content up and asks for the next page; a positive one pulls
        // down and reloads.
        View refresh = root.findViewById(R.id.refresh_layout);
        // Best sellers first.
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, openGoods(1, "t2006")).setup().get();
        AppRun.await(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("氨基酸洗面奶 120g"));
        openGoods(2, "p1003");

        // The list is scrolled to its end first because the refresh layout takes an upward drag
        // only when the list can't scroll further down.
        toEnd();
        AppRun.pull(refresh, -400);
        // One load adds ten goods: 11 becomes 21.
        AppRun.await(() -> goods().getAdapter().getItemCount() == 21);
        // Past the last page: an empty page keeps the goods shown.
        toEnd();
        AppRun.pull(refresh, -400);
        // settle rather than await, since no change is expected to wait for.
        AppRun.settle();
        assertEquals(21, goods().getAdapter().getItemCount());
        // Position 20 is the last item, from the second page.
        openGoods(20, "t2002");

        // Back at the top, the list can't scroll up, so a downward pull is taken as a refresh.
        goods().scrollToPosition(0);
        AppRun.settle();
        AppRun.pull(refresh, 400);
        // The reload replaces both pages with the first one: 21 goes back to 11, and position 1 is
        // again t2006.
        AppRun.await(() -> goods().getAdapter().getItemCount() == 11);
        openGoods(1, "t2006");
    }

    @Test
    public void searchBarOpensSearchInputAndAFailedReloadKeepsTheTab() throws Exception {
        root.findViewById(R.id.sou_quan_search_layout).performClick();
        assertEquals(SearchInputActivity.class.getName(), next().getComponent().getClassName());

        // With the server stopped, the reload's requests fail.
        server.stop();
        AppRun.pull(root.findViewById(R.id.refresh_layout), 400);
        AppRun.await(() -> "获取热搜词失败".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        // The failed reload leaves the items already shown, and the goods list has no shift left
        // over from the pull.
        assertEquals(7, keywords().getAdapter().getItemCount());
        assertEquals(11, goods().getAdapter().getItemCount());
        assertEquals(0f, goods().getTranslationY(), 0f);
    }

    /**
     * Scrolls first so that a holder exists at position, clicks it, and checks the started
     * Intent's MainDataBean by commodity id; the Intent is returned so a caller can build
     * DetailActivity from it.
     */
    private Intent openGoods(int position, String commodityId) throws Exception {
        goods().scrollToPosition(position);
        AppRun.settle();
        goods().findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = next();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(commodityId, ((MainDataBean) intent.getSerializableExtra("mainDataBean")).getCommodityId());
        return intent;
    }

    private void toEnd() throws Exception {
        goods().scrollToPosition(goods().getAdapter().getItemCount() - 1);
        AppRun.settle();
    }

    /**
     * Both lists are found from root on every call.
     */
    private RecyclerView keywords() {
        return root.findViewById(R.id.sou_quan_re_sou_rv);
    }

    private RecyclerView goods() {
        return root.findViewById(R.id.sou_quan_recycler_view);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }
}
