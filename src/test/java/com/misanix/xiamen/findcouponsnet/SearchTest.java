/*
 * Drives the search screens under Robolectric against a StubServer. home builds MainActivity and
 * waits for its shortcuts, searchInput taps the search bar, and type and chooseSource act on the
 * input screen. The static helpers next, titles and openRow build started screens and read goods
 * lists, and other tests reuse them. The chosen source sets the dataType of every later search and
 * category jump: 2 for Pinduoduo and 1 for Taobao, as asserted. Search history is stored, so a new
 * SearchInputActivity shows it. The tall-screen qualifier gives lists room to lay out the rows
 * that the tests reach with getChildAt, because RecyclerView creates children only for rows in
 * view.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.CategoryActivity;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchInputActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchResultActivity;
import com.misanix.xiamen.findcouponsnet.bean.CategoryBean;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search input and search results and category goods, from the home tab's search bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class SearchTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The home tab, once its banner and shortcut buttons have answered. */
    static MainFragment home() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        final MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
        // The shortcut label is filled in only after the server answers, so waiting for it means
        // the home data is bound.
        AppRun.await(() -> "淘宝".contentEquals(((TextView) home.getView().findViewById(R.id.text1)).getText()));
        return home;
    }

    /** Builds the screen the given one started last, with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the last started intent and builds that screen with it, so the screen's onCreate
        // sees the extras the caller put in.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The goods titles a goods list shows, once it has rows. */
    static List<String> titles(final RecyclerView list) throws Exception {
        // Only rows that are laid out are counted, and each row's first shown text is taken as its
        // title.
        AppRun.await(() -> list.getChildCount() > 0);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(AppRun.texts(list.getChildAt(i)).get(0));
        }
        return out;
    }

    /** Taps a goods row and returns the goods the detail screen is given. */
    static MainDataBean openRow(Activity screen, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped goods reach DetailActivity as the serializable mainDataBean extra.
        return (MainDataBean) intent.getSerializableExtra("mainDataBean");
    }

    private static SearchInputActivity searchInput() throws Exception {
        MainFragment home = home();
        home.getView().findViewById(R.id.search_layout).performClick();
        return next(home.getActivity(), SearchInputActivity.class);
    }

    private static void type(Activity input, String keyword) {
        ((EditText) input.findViewById(R.id.search_text)).setText(keyword);
        input.findViewById(R.id.search_button).performClick();
    }

    private static List<String> history(Activity input) {
        return AppRun.texts(input.findViewById(R.id.flow_layout));
    }

    private static void chooseSource(Activity input, int sourceId) {
        input.findViewById(R.id.source_type).performClick();
        // The source choices are in a popup window, which is found through the application's
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(sourceId).performClick();
    }

    @Test
    public void searchFromTheHomeBarKeepsItsHistory() throws Exception {
        SearchInputActivity input = searchInput();
        assertEquals("拼多多", ((TextView) input.findViewById(R.id.source_text)).getText().toString());

        // Only spaces: refused, nothing opens, nothing is kept.
        type(input, "   ");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());

        type(input, "脐橙");
        Intent result = shadowOf(input).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("脐橙", result.getStringExtra("keyword"));
        // The default source, Pinduoduo, sends dataType 2.
        assertEquals(2, result.getIntExtra("dataType", 0));
        ((EditText) input.findViewById(R.id.search_text)).setText(" 面膜 ");
        ((EditText) input.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("面膜", shadowOf(input).getNextStartedActivity().getStringExtra("keyword"));
        type(input, "脐橙");
        // The three searches were for the first word, the second word and the first word again.
        // They leave two entries, so a repeated word is not stored twice.
        assertEquals(Arrays.asList("脐橙", "面膜"), history(input));

        // The history is stored: the screen opened again shows it, and a word searches again.
        SearchInputActivity again = Robolectric.buildActivity(SearchInputActivity.class, input.getIntent()).setup().get();
        assertEquals(Arrays.asList("脐橙", "面膜"), history(again));
        ((ViewGroup) again.findViewById(R.id.flow_layout)).getChildAt(1).performClick();
        assertEquals("面膜", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
        assertEquals("面膜", ((EditText) again.findViewById(R.id.search_text)).getText().toString());

        again.findViewById(R.id.clear_history).performClick();
        assertTrue(history(again).isEmpty());
        // A third fresh instance shows that clearing also removed the stored history.
        assertTrue(history(Robolectric.buildActivity(SearchInputActivity.class, input.getIntent()).setup().get()).isEmpty());
        again.findViewById(R.id.clear_button).performClick();
        assertEquals("", ((EditText) again.findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void sourceSwitchChoosesTheCategoriesAndThePlatform() throws Exception {
        SearchInputActivity input = searchInput();
        RecyclerView buttons = input.findViewById(R.id.sou_quan_button_rv);
        assertEquals("美食", AppRun.texts(buttons.getChildAt(0)).get(0));

        chooseSource(input, R.id.source_taobao);
        assertEquals("淘宝", ((TextView) input.findViewById(R.id.source_text)).getText().toString());
        AppRun.settle();
        // After settling, the Taobao source has loaded its ten category buttons.
        assertEquals(10, buttons.getAdapter().getItemCount());
        buttons.getChildAt(1).performClick();
        CategoryActivity category = next(input, CategoryActivity.class);
        assertEquals(1, category.getIntent().getIntExtra("dataType", 0));
        assertTrue(AppRun.texts(category.getWindow().getDecorView()).contains("男装"));
        RecyclerView goods = category.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("男士商务衬衫 免烫", "运动卫衣 男款 加绒"), titles(goods));
        assertEquals("t2004", openRow(category, goods, 1).getCommodityId());

        // The input screen keeps the chosen source, so a typed search now sends dataType 1.
        type(input, "纯棉");
        assertEquals(1, shadowOf(input).getNextStartedActivity().getIntExtra("dataType", 0));

        chooseSource(input, R.id.source_pdd);
        AppRun.settle();
        buttons.getChildAt(2).performClick();
        category = next(input, CategoryActivity.class);
        // The category reaches CategoryActivity as the serializable categoryBean extra.
        assertEquals("水果", ((CategoryBean) category.getIntent().getSerializableExtra("categoryBean")).getName());
        goods = category.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("赣南脐橙 5斤装 当季现摘", "攀枝花凯特芒果 3斤"), titles(goods));
        assertEquals("p1003", openRow(category, goods, 0).getCommodityId());
    }

    @Test
    public void resultsComeFromTheChosenPlatformAndPage() throws Exception {
        // Records the request paths the server receives, so the tests can check the paging
        // parameters.
        ChannelTest.Recorder requests = new ChannelTest.Recorder(server);
        SearchInputActivity input = searchInput();
        type(input, "纯棉");
        SearchResultActivity pdd = next(input, SearchResultActivity.class);
        RecyclerView list = pdd.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("婴儿纯棉口水巾 10条装", "纯棉短袖T恤 男女同款"), titles(list));
        assertTrue(AppRun.texts(pdd.getWindow().getDecorView()).contains("纯棉"));
        assertEquals("p1005", openRow(pdd, list, 1).getCommodityId());

        // Past the last page the rows stay; a refresh starts again from page 1 without doubling them.
        View refresh = pdd.findViewById(R.id.refresh_layout);
        // Taken with an empty prefix and zero first, so that the next take only counts requests
        // sent by the pull.
        requests.take("", 0);
        // An upward drag loads more. It asks for pageNum=2, and because there are no more rows the
        // two shown rows stay.
        AppRun.pull(refresh, -500);
        AppRun.settle();
        List<String> sent = requests.take("api/pdd/", 1);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("api/pdd/pddGoodsSearch?") && sent.get(0).contains("keyword=纯棉") && sent.get(0).contains("pageNum=2"));
        // Logged in meanwhile: the refreshed rows are bound for the user.
        AppRun.login("13800000031");
        // A downward drag refreshes from pageNum=1 and replaces the rows instead of adding to
        // them, so the count is still 2 and not 4.
        AppRun.pull(refresh, 500);
        AppRun.settle();
        assertTrue(requests.take("api/pdd/", 1).get(0).contains("pageNum=1"));
        assertEquals(2, list.getAdapter().getItemCount());

        // The earlier input screen is still live, so its source can be switched and another search
        // started from it.
        chooseSource(input, R.id.source_taobao);
        type(input, "纯棉");
        SearchResultActivity taobao = next(input, SearchResultActivity.class);
        list = taobao.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("纯棉四件套 1.8m床"), titles(list));
        assertEquals("t2007", openRow(taobao, list, 0).getCommodityId());
        // Taobao pages by the cursor of the last answer.
        requests.take("", 0);
        AppRun.pull(taobao.findViewById(R.id.refresh_layout), -500);
        AppRun.settle();
        // Taobao's next page is requested with minId taken from the last answer rather than a page
        // number. With nothing more to add, one row remains.
        assertTrue(requests.take("api/tb/", 1).get(0).contains("minId=2"));
        assertEquals(1, list.getAdapter().getItemCount());

        // Nothing found: the screen says so.
        type(input, "火星");
        SearchResultActivity none = next(input, SearchResultActivity.class);
        // The list is empty, and the no-data text is shown in its place.
        AppRun.await(() -> none.findViewById(R.id.no_data_text).isShown());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // No answer at all: the progress closes and the failure is told.
        requests.stop();
        type(input, "纯棉");
        next(input, SearchResultActivity.class);
        AppRun.await(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.dialogTexts().isEmpty());
    }
}
