/*
 * Opens WebActivity under Robolectric against a StubServer and checks its loaded url, the header
 * title, the JavaScript bridge and the WebViewClient's link handling. The tests call bridge
 * methods through DetailTest.js and check what they return, which activity they start, or which
 * share sheet appears. The first test runs as a logged-in user opened from Mine; the second runs
 * as a guest and covers missing pictures, unknown page data and the weixin scheme.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.DetailTest.js;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's web page screen, its header title and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static WebView webView(WebActivity web) {
        return web.findViewById(R.id.webview);
    }

    @Test
    public void pageFromMineLoadsWithItsTitleAndItsScriptGetsUserJumpsAndShares() throws Exception {
        UserBean user = AppRun.login("13600000001");
        Intent guide = DetailTest.tapOnMine(R.id.user_gou_mai_jiao_cheng);
        // The Mine entry's intent carries App.webAddress + "guide" as the page to load.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, guide).setup().get();
        WebView view = webView(web);
        assertEquals(App.webAddress + "guide", shadowOf(view).getLastLoadedUrl());
        // Robolectric's WebView renders nothing; its title is what the page finished with.
        shadowOf(view).getWebViewClient().onPageFinished(view, App.webAddress + "guide");
        // onPageFinished copies the page title to both the header text and the activity title.
        assertEquals(view.getTitle(), ((TextView) web.findViewById(R.id.head_title)).getText().toString());
        assertEquals(view.getTitle(), web.getTitle().toString());

        // On the app's own page, getUserInfo returns the user's id and access token as JSON.
        assertEquals("{\"userId\":\"" + user.getId() + "\",\"userToken\":\"" + user.getAccessToken() + "\"}", js(web, "getUserInfo"));
        // A link followed to another site: its page gets no user.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.com/", null);
        assertNull(js(web, "getUserInfo"));

        // goToPage: a link opens another web page; page data opens its screen, login-checked.
        js(web, "goToPage", App.serverAddress + "page/newcomer");
        // A plain link opens another WebActivity with that link as its url extra.
        assertEquals(App.serverAddress + "page/newcomer", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        // Page data is JSON that names the screen, whether login is needed, the tab and extras; a
        // logged-in user goes straight to the screen.
        js(web, "goToPage", "{\"page\":\"ShouCangJiaActivity\",\"login\":true,\"tab\":0,\"extras\":{}}");
        assertEquals(ShouCangJiaActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // shareJDUrl: the sheet, then the link to WeChat.
        js(web, "shareJDUrl", App.serverAddress + "page/newcomer", "新人专享", "先领券再下单", App.serverAddress + "img/newcomer.png");
        // The bridge call shows the share sheet as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.share_wechat).performClick();
        assertFalse(sheet.isShowing());
        // The started activity carries the actual share intent under EXTRA_INTENT; its text joins
        // title, description and link with newlines.
        Intent link = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新人专享\n先领券再下单\n" + App.serverAddress + "page/newcomer", link.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // shareImage: the sheet, then the downloaded picture with its text to Moments.
        js(web, "shareImage", App.serverAddress + "img/poster.png", "好物推荐");
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_moment).performClick();
        // The picture is downloaded before sharing, so the test waits for the start instead of
        // checking at once.
        AppRun.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent image = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, image.getAction());
        assertEquals("好物推荐", image.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is a downloaded .png file with content.
        ArrayList<Uri> streams = image.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(streams.get(0).getPath()).getName().endsWith(".png"));
        assertTrue(new File(streams.get(0).getPath()).length() > 0);
    }

    @Test
    public void guestsMissingPicturesAndOtherLinks() throws Exception {
        // Opened from page data that also names an apiCode, as a banner may.
        Intent data = new Intent(RuntimeEnvironment.application, WebActivity.class)
                .putExtra("url", App.webAddress + "weal").putExtra("apiCode", "5");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, data).setup().get();
        WebView view = webView(web);
        // The apiCode extra does not change the url that is loaded.
        assertEquals(App.webAddress + "weal", shadowOf(view).getLastLoadedUrl());

        // A guest: no user for the script, a login before a gated page, nothing for unknown page data.
        assertNull(js(web, "getUserInfo"));
        js(web, "goToPage", "{\"page\":\"ShouCangJiaActivity\",\"login\":true,\"tab\":0,\"extras\":{}}");
        // A login-gated page sends a guest to LoginActivity instead of the named screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        js(web, "goToPage", "{\"page\":\"NoSuchActivity\",\"login\":false}");
        js(web, "goToPage", "not page data");
        // Unknown screen names and text that is not JSON start nothing.
        assertNull(shadowOf(web).getNextStartedActivity());

        // A picture the server doesn't have: nothing is shared. QQ and Qzone only close the sheet.
        js(web, "shareImage", App.serverAddress + "missing/poster.png", "好物推荐");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_wechat).performClick();
        // The download fails in the background, so settle before checking that nothing was shared.
        AppRun.settle();
        assertNull(shadowOf(web).getNextStartedActivity());
        for (int target : new int[]{R.id.share_qq, R.id.share_qzone}) {
            // The previous click closed the sheet, so it is shown again before each target is
            // tried.
            sheet.show();
            sheet.findViewById(target).performClick();
            assertFalse(sheet.isShowing());
        }
        assertNull(shadowOf(web).getNextStartedActivity());
        // A video card whose picture isn't given or is missing: the wait ends, nothing is shared.
        for (String image : new String[]{"", App.serverAddress + "missing/video.png"}) {
            // The arguments are link, picture, title, two prices and a number; an empty picture
            // and a missing one must both end the wait.
            js(web, "shareVideoInfo", App.serverAddress + "page/video", image, "视频好物", "9.9", "19.9", 1);
            // Waits until the waiting dialog's text has gone from the shown dialogs.
            AppRun.await(() -> !AppRun.dialogTexts().contains("请稍候"));
        }
        assertNull(shadowOf(web).getNextStartedActivity());

        // WeChat's scheme leaves for the system; other links load in the page.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A weixin link is handed to the system as a view intent with that link as its data, and
        // returns true so the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(web).getNextStartedActivity().getDataString());
        // With no app for it, the page stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=2"));
        assertFalse(web.isFinishing());
        // An ordinary web link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, App.webAddress + "rule"));
    }
}
