/*
 * Drives the home fragment of MainActivity and the JavaScript bridge of a WebActivity under
 * Robolectric against a local StubServer. Each check reads which activity a tap or bridge call
 * started. The helper next takes the started intent from the shadow and asserts its component
 * class, so every jump has to be read in order before the next one is checked. Pages that need a
 * login are checked twice: first the jump to LoginActivity that carries jumpClass, then the real
 * target once a user is registered and logged in. bannerPage and find locate the ViewPager inside
 * the banner widget and the page on screen.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.ListActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.QueryOrderActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.TaobaoActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Page data from banners, shortcut buttons and web pages opens its page, through login when it asks. */
@RunWith(RobolectricTestRunner.class)
public class PageJumpTest {
    /**
     * A new server is started before every test and stopped after it, so server-side state such as
     * registered users never carries from one test to the next.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
        // Resets the static App.profitRateBean so that each test starts with it null, whatever an
        // earlier test in the same run stored there.
        App.profitRateBean = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bannersAndShortcutButtonsOpenTheirPages() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // findFragmentByTag returns null until the transaction that adds the home fragment has
        // run, so the lookup on the next line waits for this.
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        View home = main.getSupportFragmentManager().findFragmentByTag("mainFragment").getView();
        // Waits until the shortcut label is shown and the banner has an adapter, which means the
        // server's answers are bound. Taps made before that would land on empty views.
        AppRun.await(() -> AppRun.texts(home).contains("查订单") && bannerPager(home).getAdapter() != null);

        // With the server's banner data, page 0 opens ListActivity with apiCode "1" and page 2
        // opens WebActivity on the server's newcomer page.
        bannerPage(home, 0).performClick();
        Intent list = next(main, ListActivity.class);
        assertEquals("1", list.getStringExtra("apiCode"));
        bannerPage(home, 2).performClick();
        assertEquals(server.address() + "page/newcomer", next(main, WebActivity.class).getStringExtra("url"));
        home.findViewById(R.id.image1).performClick();
        next(main, TaobaoActivity.class);

        // 福利 names MainActivity: its tab is switched, nothing is started.
        home.findViewById(R.id.button3).performClick();
        // The tab switch runs on the main looper, so the looper is drained before the test checks
        // that nothing started and that the welfare fragment is visible.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fuliFragment").isVisible());
        // Returns to the first tab so that the home shortcut buttons tapped next belong to a
        // visible fragment.
        main.findViewById(R.id.main_tab_radio_1).performClick();
        ShadowLooper.idleMainLooper();

        // 查订单 asks for a login: LoginActivity opens it once logged in.
        home.findViewById(R.id.button5).performClick();
        Intent toLogin = next(main, LoginActivity.class);
        assertEquals(QueryOrderActivity.class, toLogin.getSerializableExtra("jumpClass"));
        // The account has to exist on the server before the login form is sent, or the login would
        // be refused.
        AppRun.register("13800138000", "secret1", "INVITE");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_number)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes LoginActivity, and LoginActivity itself starts the jumpClass
        // target. That is why the next jump is read from login and not from main.
        AppRun.await(login::isFinishing);
        next(login, QueryOrderActivity.class);
        assertTrue(App.isUserLogin(main));

        // Logged in, 分享赚 switches to the share tab.
        controller.pause().resume();
        home.findViewById(R.id.button4).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        Fragment share = main.getSupportFragmentManager().findFragmentByTag("quanFragment");
        assertTrue(share != null && share.isVisible());
    }

    @Test
    public void aWebPageGoToPageOpensItsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", App.webAddress + "weal");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The bridge object is fetched from the shadow WebView by the name it was registered
        // under. Its class is only known at runtime, so goToPage is found by reflection, and
        // setAccessible lets the call work even if that class is not public.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("JSClass");
        Method goToPage = bridge.getClass().getMethod("goToPage", String.class);
        goToPage.setAccessible(true);

        // A plain URL opens WebActivity on that URL. JSON with page and extras opens the named
        // activity with each extra as a string extra.
        goToPage.invoke(bridge, server.address() + "page/newcomer");
        assertEquals(server.address() + "page/newcomer", next(web, WebActivity.class).getStringExtra("url"));
        goToPage.invoke(bridge, "{\"page\":\"DetailActivity\",\"extras\":{\"apiCode\":\"p1003\",\"attr1\":\"1\",\"attr2\":\"0\"}}");
        Intent detail = next(web, DetailActivity.class);
        assertEquals("p1003", detail.getStringExtra("apiCode"));
        assertEquals("1", detail.getStringExtra("attr1"));

        // Page data that names no page of the app opens nothing.
        goToPage.invoke(bridge, "{\"page\":\"NoSuchActivity\"}");
        goToPage.invoke(bridge, "打开收藏夹");
        // getNextStartedActivity would return the first queued start, so a single null here shows
        // that neither the unknown page name nor the plain text started anything.
        assertNull(shadowOf(web).getNextStartedActivity());

        goToPage.invoke(bridge, "{\"page\":\"ShouCangJiaActivity\",\"login\":true}");
        assertEquals(ShouCangJiaActivity.class, next(web, LoginActivity.class).getSerializableExtra("jumpClass"));
        UserBean user = AppRun.register("13900139000", "secret2", "INVITE");
        // The user is stored directly with setUser and setUserLogin instead of going through the
        // login screen. The same login-gated page data then opens ShouCangJiaActivity itself.
        App.setUser(web, user);
        App.setUserLogin(web, true);
        goToPage.invoke(bridge, "{\"page\":\"ShouCangJiaActivity\",\"login\":true}");
        next(web, ShouCangJiaActivity.class);

        // MainActivity opens on the page's tab.
        goToPage.invoke(bridge, "{\"page\":\"MainActivity\",\"tab\":3}");
        // The started intent is handed to buildActivity so that MainActivity reads the tab extra.
        // Tab 3 ends with mineFragment visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(web, MainActivity.class)).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mineFragment") != null);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mineFragment").isVisible());
    }

    private static Intent next(android.app.Activity from, Class<?> expected) {
        // Removes the intent from the shadow's queue. If nothing was started it is null, and the
        // test fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ViewPager bannerPager(View home) {
        // The banner widget wraps its ViewPager somewhere in its children, so the tree is searched
        // for it.
        return (ViewPager) find((ViewGroup) home.findViewById(R.id.banner), ViewPager.class);
    }

    /** The banner's page at this position, brought in front. */
    private static View bannerPage(View home, int position) {
        ViewPager pager = bannerPager(home);
        // The jump is made without smooth scrolling, and the looper is drained so the pages are
        // laid out before their positions are compared.
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pages sit side by side and the pager scrolls to the current one. For example,
            // when scrollX is 2160, the child laid out at left 2160 is the page on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    /**
     * A depth-first search in child order that returns the first view of the type, or null if the
     * subtree holds none.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }
}
