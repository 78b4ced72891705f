/*
 * Tests the two channel screens, opened through the home tab's buttons, with every app request
 * passing through a Recorder in front of the StubServer. Recorder points App.serverAddress at
 * itself, logs each decoded path and query, and forwards the request. take waits for requests to a
 * path prefix and then clears the log, so each assertion sees only what was sent since the
 * previous take. Categories are changed through the popup grid and a forced pager scroll. Pulls on
 * the shared refresh layout trigger a load-more or a refresh for the shown tab.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.PinduoduoActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchInputActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchResultActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.TaobaoActivity;
import com.google.gson.Gson;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Taobao and Pinduoduo channel screens, opened by the home tab's shortcut buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ChannelTest {
    private StubServer server;
    /**
     * Created after the server so it can forward to the server's address, and stopped before it in
     * stopServer.
     */
    private Recorder requests;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start().useInApp();
        requests = new Recorder(server);
    }

    @After
    public void stopServer() {
        requests.stop();
        server.stop();
    }

    /** Passes the app's requests on to the stand-in server and keeps "path?query" of each. */
    static class Recorder {
        /**
         * The list is synchronized because the HttpServer handler threads add to it while the test
         * thread reads it. Iterating it still needs the explicit lock taken in take.
         */
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        private final HttpServer http;

        Recorder(final StubServer target) throws IOException {
            // Port 0 lets the system pick a free port, which is read back below to build the app's
            // address.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                // The leading slash is dropped before the path is joined to target.address().
                String path = ex.getRequestURI().getRawPath().substring(1), query = ex.getRequestURI().getRawQuery();
                // Every log entry contains "?", and reads "path?null" when the request had no
                // query. Entries are URL-decoded, so assertions can use plain values such as
                // "categoryId=2".
                requests.add(URLDecoder.decode(path + "?" + query, "UTF-8"));
                HttpURLConnection c = (HttpURLConnection) new URL(target.address() + path + (query == null ? "" : "?" + query)).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                // Only POST bodies are forwarded, together with their Content-Type header. Other
                // methods are sent without a body.
                if ("POST".equals(ex.getRequestMethod())) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                    copy(ex.getRequestBody(), c.getOutputStream());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Replies with code 400 and above are read from the error stream. The body is
                // buffered so its length is known before sendResponseHeaders.
                copy(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), body);
                ex.getResponseHeaders().set("Content-Type", c.getContentType());
                ex.sendResponseHeaders(c.getResponseCode(), body.size());
                copy(new ByteArrayInputStream(body.toByteArray()), ex.getResponseBody());
            });
            http.start();
            // This is set after start, so the port is already bound. From here on, the app's
            // requests go through this recorder and no longer straight to the server.
            App.serverAddress = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        private static void copy(InputStream in, OutputStream out) throws IOException {
            byte[] buf = new byte[8192];
            // Copies until read returns -1. Both streams are closed afterwards; for the exchange's
            // response body, closing it ends the reply.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            out.close();
        }

        /** The requests to the endpoint sent since the last call, once there are at least count of them. */
        List<String> take(String path, int count) throws Exception {
            // out is rebuilt from scratch on each poll, because the log may have grown between
            // polls.
            List<String> out = new ArrayList<>();
            AppRun.await(() -> {
                out.clear();
                synchronized (requests) {
                    for (String r : requests) if (r.startsWith(path)) out.add(r);
                }
                return out.size() >= count;
            });
            // Clears the whole log, including requests to other paths, so the next take starts
            // from empty.
            requests.clear();
            return out;
        }

        void stop() {
            http.stop(0);
        }
    }

    /**
     * Opens the home tab through SearchTest.home, taps the shortcut button and gets the started
     * screen of class cls. settle then lets its first pages load.
     */
    private static <T extends Activity> T channel(int button, Class<T> cls) throws Exception {
        MainFragment home = SearchTest.home();
        home.getView().findViewById(button).performClick();
        T screen = SearchTest.next(home.getActivity(), cls);
        AppRun.settle();
        return screen;
    }

    /** The goods list of the pager's current page. */
    private static RecyclerView page(ViewPager pager) {
        // Uses the current item as a child index. This holds only while the pager's children are
        // attached in page order up to that item.
        return (RecyclerView) pager.getChildAt(pager.getCurrentItem());
    }

    /** Picks a category in the popup of the arrow beside the tabs, and lets the pager get there. */
    private static void pickCategory(Activity screen, int position) {
        screen.findViewById(R.id.btn_search_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.gridview);
        // A fresh view from the adapter stands in for the clicked cell, and position is passed
        // both as the position and as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertFalse(popup.isShowing());
        // The pager scrolls there over time, a step at each frame's drawing (which Robolectric doesn't run).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the second of looper time, one computeScroll applies the scroller's position, so
        // getCurrentItem and the page child reflect the pick.
        screen.findViewById(R.id.view_pager).computeScroll();
    }

    /** A hot-search reply as the server sends it. */
    private static ReturnBean<?> hotWords(String list) {
        // Wraps the given JSON array as data in a success envelope and parses it with the same
        // type token the app uses for GET_HOT_SEARCH. onApiResult then gets the same kind of
        // object a network reply would give.
        return new Gson().fromJson("{\"code\":" + BaseApi.SUCCESS_CODE + ",\"data\":" + list + "}", ApiEnum.GET_HOT_SEARCH.getTypeToken().getType());
    }

    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void taobaoChannel() throws Exception {
        TaobaoActivity taobao = channel(R.id.image1, TaobaoActivity.class);
        List<String> shown = AppRun.texts(taobao.getWindow().getDecorView());
        // The search hint and the four hot words from the server must all be visible.
        assertTrue(shown.containsAll(Arrays.asList("搜索淘宝优惠商品", "连衣裙", "衬衫", "口红", "耳机")));
        TabLayout tabs = taobao.findViewById(R.id.tab_layout);
        assertEquals(11, tabs.getTabCount());
        assertEquals("数码", tabs.getTabAt(10).getText().toString());
        // Each tab asked for its own category.
        List<String> sent = requests.take("api/tb/tbGoodsSearch", 11);
        assertEquals(11, sent.size());
        // The last tab, at index 10, is expected to ask for categoryId=10 starting from minId=1.
        assertTrue(sent.toString().contains("minId=1&categoryId=10"));

        ViewPager pager = taobao.findViewById(R.id.view_pager);
        // The first tab's page holds 10 goods.
        assertEquals(10, page(pager).getAdapter().getItemCount());
        pickCategory(taobao, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("男士商务衬衫 免烫", "运动卫衣 男款 加绒"), SearchTest.titles(page(pager)));
        // openRow taps row 0, and the goods carried by the started intent must be t2003.
        assertEquals("t2003", SearchTest.openRow(taobao, page(pager), 0).getCommodityId());

        // The one refresh layout drives the shown tab: more from its cursor, then a refresh from the start.
        View refresh = taobao.findViewById(R.id.refresh_layout);
        // A negative dy is a load-more. The request continues from minId=3 with page size 20 in
        // categoryId=2, the tab currently shown.
        AppRun.pull(refresh, -500);
        AppRun.settle();
        assertEquals(Arrays.asList("api/tb/tbGoodsSearch?pageSize=20&minId=3&categoryId=2"), requests.take("api/tb/", 1));
        AppRun.pull(refresh, 500);
        AppRun.settle();
        // A refresh sends two requests: the goods from minId=1, and the ad config of type 4.
        sent = requests.take("api/", 2);
        assertTrue(sent.contains("api/tb/tbGoodsSearch?pageSize=20&minId=1&categoryId=2"));
        assertTrue(sent.contains("api/adConfig/getConfigByType?type=4"));
        // The count is back to two, so the refresh replaced the list rather than appending to it.
        assertEquals(2, page(pager).getAdapter().getItemCount());

        Intent hot = tap(taobao, R.id.type_image_2);
        assertEquals(SearchResultActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("衬衫", hot.getStringExtra("keyword"));
        // The search started from this screen's hot words carries dataType 1.
        assertEquals(1, hot.getIntExtra("dataType", 0));
        // A reload with fewer hot words: the buttons still shown search for what they show.
        taobao.onApiResult(true, ApiEnum.GET_HOT_SEARCH, hotWords("[{\"title\":\"连衣裙\"}]"), 0);
        assertEquals("衬衫", tap(taobao, R.id.type_image_2).getStringExtra("keyword"));
        taobao.findViewById(R.id.search_layout).performClick();
        SearchInputActivity input = SearchTest.next(taobao, SearchInputActivity.class);
        // The search input screen opened from here shows this channel's source label.
        assertEquals("淘宝", ((TextView) input.findViewById(R.id.source_text)).getText().toString());
        // Logged out, the favourites ask for a login first.
        Intent favourites = tap(taobao, R.id.btn_shou_cang_jia);
        assertEquals(LoginActivity.class.getName(), favourites.getComponent().getClassName());
        // The login intent carries the screen to open after login, as a Class extra named
        // jumpClass.
        assertEquals(ShouCangJiaActivity.class, favourites.getSerializableExtra("jumpClass"));
    }

    @Test
    public void pinduoduoChannel() throws Exception {
        // Logs in first, so that the favourites button later opens its screen directly.
        AppRun.login("13800000021");
        PinduoduoActivity pdd = channel(R.id.button2, PinduoduoActivity.class);
        assertTrue(AppRun.texts(pdd.getWindow().getDecorView()).containsAll(Arrays.asList("搜索拼多多优惠商品", "脐橙", "面膜", "鸡蛋", "热水壶")));
        // This channel has 13 tabs, against 11 on TaobaoActivity.
        assertEquals(13, ((TabLayout) pdd.findViewById(R.id.tab_layout)).getTabCount());
        ViewPager pager = pdd.findViewById(R.id.view_pager);
        assertEquals(10, page(pager).getAdapter().getItemCount());

        pickCategory(pdd, 8);
        assertEquals(Arrays.asList("男士休闲裤 宽松直筒"), SearchTest.titles(page(pager)));
        pickCategory(pdd, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("p1004", SearchTest.openRow(pdd, page(pager), 1).getCommodityId());
        // A count of 0 returns at once and clears the log of everything sent so far, so the next
        // take sees only the load-more.
        requests.take("", 0);
        AppRun.pull(pdd.findViewById(R.id.refresh_layout), -500);
        AppRun.settle();
        String more = requests.take("api/pdd/", 1).get(0);
        // On this screen the load-more for the tab at index 3 asks for categoryId=13 and
        // pageNum=2, using page numbers instead of a minId cursor.
        assertTrue(more, more.contains("categoryId=13") && more.contains("pageNum=2"));
        // A category with no goods shows an empty page.
        pickCategory(pdd, 12);
        assertEquals(0, page(pager).getAdapter().getItemCount());

        Intent hot = tap(pdd, R.id.type_image_1);
        assertEquals("脐橙", hot.getStringExtra("keyword"));
        // Searches from this screen carry dataType 2.
        assertEquals(2, hot.getIntExtra("dataType", 0));
        // An empty hot-word reply leaves the first button's keyword unchanged.
        pdd.onApiResult(true, ApiEnum.GET_HOT_SEARCH, hotWords("[]"), 0);
        assertEquals("脐橙", tap(pdd, R.id.type_image_1).getStringExtra("keyword"));
        assertEquals(2, tap(pdd, R.id.search_layout).getIntExtra("dataType", 0));
        // Logged in, the favourites open at once.
        assertEquals(ShouCangJiaActivity.class.getName(), tap(pdd, R.id.btn_shou_cang_jia).getComponent().getClassName());
    }
}
