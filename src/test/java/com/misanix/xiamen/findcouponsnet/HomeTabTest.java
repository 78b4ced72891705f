/*
 * Tests the home tab as MainActivity shows it, against a StubServer started before each test. It
 * covers the auto-playing banner and each page's target, the five shortcut buttons, the video
 * strip, the circle tabs with their MaterialFragment pages, the search and favourites entries, and
 * pull to refresh or load more. setUp builds MainActivity, waits for the mainFragment tag and then
 * for every header part the tests read, so each test starts on a fully loaded tab. Clicks and taps
 * settle the looper before next() pops the intent that MainActivity started. idle moves the
 * looper's clock forward to run the banner's timed steps. Some steps call HttpApi with the
 * fragment as receiver to swap in different server answers partway through a test.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.BaseParentActivity;
import com.misanix.xiamen.findcouponsnet.activity.ListActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.PinduoduoActivity;
import com.misanix.xiamen.findcouponsnet.activity.QueryOrderActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchInputActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.TaobaoActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.CircleTypeBean;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;
import com.misanix.xiamen.findcouponsnet.fragment.MaterialFragment;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (MainFragment) as MainActivity adds it once the profit rate answers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private StubServer server;
    /**
     * Set in setUp. home and root are read only once MainActivity has added the fragment under the
     * tag mainFragment.
     */
    private MainActivity main;
    private MainFragment home;
    private View root;

    @Before
    public void startHomeTab() throws Exception {
        server = StubServer.start().useInApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity adds the fragment only after a server answer, so the test polls for it
        // instead of reading it straight away.
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
        root = home.getView();
        // Waits for every part the tests read: the banner adapter, three videos, the fifth
        // shortcut label and the circle pager's adapter.
        AppRun.await(() -> bannerPager().getAdapter() != null && videos().getAdapter().getItemCount() == 3
                && text(R.id.text5).length() > 0 && circlePager().getAdapter() != null);
        AppRun.settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bannerPlaysItsImagesAndOpensEachPagesTarget() throws Exception {
        ViewPager pager = bannerPager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Advancing the clock lets the banner's timed step run. Every 3000 ms it moves one page,
        // so it goes from 0 to 1 to 2.
        idle(3000);
        assertEquals(1, pager.getCurrentItem());
        idle(3000);
        assertEquals(2, pager.getCurrentItem());

        // Each page is jumped to without a smooth scroll and the looper is settled, so the tap
        // lands on that page. Page 0 opens a ListActivity with apiCode 1, page 1 opens
        // TaobaoActivity and page 2 opens a WebActivity on the stub's newcomer page.
        pager.setCurrentItem(0, false);
        AppRun.settle();
        tap(pager);
        Intent list = next();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("apiCode"));
        pager.setCurrentItem(1, false);
        AppRun.settle();
        tap(pager);
        assertEquals(TaobaoActivity.class.getName(), next().getComponent().getClassName());
        pager.setCurrentItem(2, false);
        AppRun.settle();
        tap(pager);
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.address() + "page/newcomer", web.getStringExtra("url"));

        // A group with one image (auto-play off): the page stays, and taps follow the new list.
        HttpApi.getBannerConfig(home, 8);
        // The call above hands its answer to home directly, swapping in banner group 8. The 7000
        // ms below is more than two 3000 ms steps, so page 0 still being shown means the one-image
        // group does not play.
        AppRun.await(() -> bannerPager().getAdapter().getCount() == 1);
        AppRun.settle();
        idle(7000);
        assertEquals(0, bannerPager().getCurrentItem());
        tap(bannerPager());
        // The tap now opens the new group's target, so the click handler reads the current list
        // rather than the one first loaded.
        assertEquals(PinduoduoActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fiveShortcutButtonsOpenTheirTargetsAndAnUnconfiguredOneToasts() throws Exception {
        // The labels come from the server's button configuration, in order.
        assertEquals(Arrays.asList("淘宝", "拼多多", "福利", "分享赚", "查订单"), Arrays.asList(text(R.id.text1),
                text(R.id.text2), text(R.id.text3), text(R.id.text4), text(R.id.text5)));
        // The first shortcut is tapped on its image and the second on its button, so both kinds of
        // view are shown to start their target.
        click(R.id.image1);
        assertEquals(TaobaoActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.button2);
        assertEquals(PinduoduoActivity.class.getName(), next().getComponent().getClassName());
        // Login-gated target for a guest: the login screen, which then opens the target.
        click(R.id.button5);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(QueryOrderActivity.class, login.getSerializableExtra("jumpClass"));

        // Targets in MainActivity switch its tab instead of starting a screen.
        click(R.id.button3);
        // Nothing was started: this target is a MainActivity tab, so the fragments switch and home
        // is hidden.
        assertNull(next());
        assertTrue(home.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fuliFragment").isVisible());
        // Tab radio 1 brings home back, so the button4 check below starts from the home tab.
        main.findViewById(R.id.main_tab_radio_1).performClick();
        AppRun.settle();
        assertFalse(home.isHidden());
        click(R.id.button4);
        // button4's target is also login-gated for a guest, and home stays shown, unlike after the
        // button3 switch.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(home.isHidden());

        // The server configures only four buttons: the fifth toasts and opens nothing.
        HttpApi.getHotSearch(home, 0, 3);
        // The answer to getHotSearch(home, 0, 3) relabels the buttons, and text1 changing is the
        // sign it has arrived.
        AppRun.await(() -> text(R.id.text1).equals("脐橙"));
        click(R.id.button5);
        assertNull(next());
        assertEquals("该按钮没有配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoStripOpensEachVideoAndTheVideoArea() throws Exception {
        RecyclerView strip = videos();
        // Each video child shows a title and a price. The first child is checked as an example.
        assertEquals(Arrays.asList("芒果开箱", "¥25.8"), AppRun.texts(strip.getChildAt(0)));
        strip.getChildAt(0).performClick();
        assertEquals(server.address() + "page/goods-p1004", next().getStringExtra("url"));
        // Child 2, the third video, opens a WebActivity on its goods page at the stub's address.
        strip.getChildAt(2).performClick();
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.address() + "page/goods-p1008", web.getStringExtra("url"));
        click(R.id.main_video_title);
        // The video area's title leads to App.webAddress rather than to the stub's address.
        assertEquals(App.webAddress + "videoArea/list", next().getStringExtra("url"));
    }

    @Test
    public void eachCircleTabHasOneMaterialPage() throws Exception {
        ViewPager pager = circlePager();
        TabLayout tabs = root.findViewById(R.id.tab_layout);
        // Three circle types give three MaterialFragment pages. Each page gets its index and the
        // CircleTypeBean whose id is index + 1, so page 0 holds id 1 and page 2 holds id 3.
        assertEquals(3, pager.getAdapter().getCount());
        String[] titles = {"每日爆款", "宣传素材", "新手必发"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            Fragment page = page(i);
            assertTrue(page instanceof MaterialFragment);
            assertEquals(i, page.getArguments().getInt("index"));
            assertEquals(i + 1, ((CircleTypeBean) page.getArguments().getSerializable("CircleTypeBean")).getId());
        }
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        AppRun.settle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void searchBarAndFavouritesEntry() throws Exception {
        click(R.id.search_layout);
        assertEquals(SearchInputActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.btn_shou_cang_jia);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ShouCangJiaActivity.class, login.getSerializableExtra("jumpClass"));
    }

    @Test
    public void pullUpLoadsTheShownCirclesNextPageAndPullDownReloads() throws Exception {
        View refresh = root.findViewById(R.id.refresh_layout);
        View content = ((ViewGroup) refresh).getChildAt(0);
        // The last circle holds more posts than one page. (Robolectric draws nothing, so a smooth page
        // scroll would never end: the pager goes straight there.)
        circlePager().setCurrentItem(2, false);
        final RecyclerView posts = page(2).getView().findViewById(R.id.recycler_view);
        // The page fills its posts only after it becomes current, so the count is polled.
        AppRun.await(() -> posts.getAdapter().getItemCount() > 0);
        AppRun.settle();
        // firstPage records whatever one page holds, so the test assumes no fixed page size.
        final int firstPage = posts.getAdapter().getItemCount();

        // With the last post shown, a pull of -400 drags the content up and asks for the next
        // page.
        posts.scrollToPosition(firstPage - 1);
        AppRun.settle();
        AppRun.pull(refresh, -400);
        AppRun.await(() -> posts.getAdapter().getItemCount() > firstPage);
        AppRun.settle();
        // A translationY back at 0 shows the refresh layout has finished its load and returned to
        // rest.
        assertEquals(0f, content.getTranslationY(), 0f);
        // Page 0 still has its 3 posts, so only the shown circle loaded its next page.
        assertEquals(3, ((RecyclerView) page(0).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Header content and the shown circle come again; its first page replaces the posts.
        final Object oldBanner = bannerPager().getAdapter();
        posts.scrollToPosition(0);
        AppRun.settle();
        AppRun.pull(refresh, 400);
        // Both must hold: the header came again, and the posts fell back to exactly one page.
        AppRun.await(() -> bannerPager().getAdapter() != oldBanner && posts.getAdapter().getItemCount() == firstPage);
        AppRun.settle();
        assertEquals(firstPage, posts.getAdapter().getItemCount());
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    @Test
    public void pullsBeforeTheCircleTabsLoadedAskForThemAgain() throws Exception {
        // The home tab on its own, its requests out of the server's reach: no circle pages.
        String live = App.serverAddress;
        // Requests go to a loopback port that refuses connections, so the circle types never load.
        // The live address is put back before the pulls.
        App.serverAddress = "http://127.0.0.1:1/";
        // A bare BaseParentActivity hosts the fragment, so MainActivity's own loading plays no
        // part.
        BaseParentActivity host = Robolectric.buildActivity(BaseParentActivity.class).setup().get();
        MainFragment alone = MainFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alone).commitNow();
        AppRun.settle();
        ViewPager circles = alone.getView().findViewById(R.id.view_pager);
        assertNull(circles.getAdapter());

        // In reach again: a pull up only ends, a pull down asks for the tabs again.
        App.serverAddress = live;
        View refresh = alone.getView().findViewById(R.id.refresh_layout);
        // With no circle pages, the pull up only ends the load. The pull down then asks for the
        // circle types again and the pager gets its 3 pages.
        AppRun.pull(refresh, -400);
        AppRun.pull(refresh, 400);
        AppRun.await(() -> circles.getAdapter() != null);
        assertEquals(3, circles.getAdapter().getCount());
    }

    private ViewPager bannerPager() {
        // The banner view holds its ViewPager as its first child. setUp and the reload test wait
        // for that pager's adapter to be set or replaced.
        return (ViewPager) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
    }

    private ViewPager circlePager() {
        return root.findViewById(R.id.view_pager);
    }

    /** The pager's page i, under the tag FragmentPagerAdapter gives it. */
    private Fragment page(int i) {
        // For example, page 2 is tagged android:switcher:, then the value of R.id.view_pager, then
        // :2.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
    }

    private RecyclerView videos() {
        return root.findViewById(R.id.main_area_three_rv);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // Settling after the click lets any started activity or fragment switch take effect before
        // next() or a visibility check reads it.
        root.findViewById(id).performClick();
        AppRun.settle();
    }

    private Intent next() {
        // Each call pops one started intent. It is null when nothing has been started since the
        // last call.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs the tasks due in that time,
        // such as the banner's auto-play step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap in the middle of the view, delivered to whatever lies there. */
    private static void tap(View v) throws Exception {
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag, so the
        // pager's own touch handling decides which page's target opens.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle();
    }
}
