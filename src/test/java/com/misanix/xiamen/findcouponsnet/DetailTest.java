/*
 * Drives DetailActivity from its two entry points: the welfare tab's goods list, and a web page's
 * goToPage bridge call. Each test runs against a fresh StubServer. The helpers build the entry
 * screen, click or call through it, and return the started intent; open turns that intent into a
 * DetailActivity and keeps its controller, so a test can later pause, resume or destroy the page.
 * The tests cover loading and favouriting, the share sheet and its send intents, buying by
 * platform with and without a login or the other app, refusing bad page data, a picture download
 * that outlives the page, and QR code sizing.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.misanix.xiamen.findcouponsnet.activity.BaseActivity;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.ViewProductPictureActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.utils.QRCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail page, reached from the welfare list and from page data. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private StubServer server;
    /**
     * Holds the controller of the page opened last; every call to open replaces it.
     */
    private ActivityController<DetailActivity> controller;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calls a method of a WebActivity's JS bridge, as the page's script would. */
    static Object js(WebActivity web, String name, Object... args) throws Exception {
        // Robolectric's WebView shadow returns the object registered under "JSClass". Methods are
        // matched by name alone, so the first one found with that name is the one called.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("JSClass");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // setAccessible allows the call even when the bridge's class or method is not
                // public.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Taps an entry of the Mine tab and returns the intent it starts. */
    static Intent tapOnMine(int entry) throws Exception {
        // index 3 opens MainActivity on the Mine tab. The wait lasts until the entry view has been
        // inflated.
        Intent start = new Intent(RuntimeEnvironment.application, MainActivity.class).putExtra("index", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        AppRun.await(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent the welfare tab's goods list starts for its row at position (0 is the header). */
    static Intent detailFromWelfareList(int position) throws Exception {
        // index 1 opens MainActivity on the welfare tab.
        Intent start = new Intent(RuntimeEnvironment.application, MainActivity.class).putExtra("index", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        AppRun.await(() -> {
            RecyclerView shown = main.findViewById(R.id.sou_quan_recycler_view);
            // Waits until the adapter holds more items than position, so the requested row exists.
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > position;
        });
        RecyclerView list = main.findViewById(R.id.sou_quan_recycler_view);
        // Scrolling and then idling binds a view holder for the row.
        // findViewHolderForAdapterPosition needs that binding and returns null without it.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent a web page's goToPage starts for goods page data. */
    private static Intent detailFromPageData(String goodsId, String platform, String isMerchants) throws Exception {
        Intent page = new Intent(RuntimeEnvironment.application, WebActivity.class).putExtra("url", App.webAddress + "guide");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // With goodsId "t2001", platform "2" and isMerchants "0", this builds
        // {"apiCode":"t2001","attr1":"2","attr2":"0"}. A null platform leaves attr1 out entirely.
        String extras = "{\"apiCode\":\"" + goodsId + "\"" + (platform == null ? "" : ",\"attr1\":\"" + platform + "\"")
                + ",\"attr2\":\"" + isMerchants + "\"}";
        js(web, "goToPage", "{\"page\":\"DetailActivity\",\"login\":false,\"tab\":0,\"extras\":" + extras + "}");
        return shadowOf(web).getNextStartedActivity();
    }

    private DetailActivity open(Intent intent) {
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        return controller.get();
    }

    /** The text of the detail page's own toast (an icon and a text). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void goodsFromTheWelfareListLoadsAndIsFavouritedAndRemoved() throws Exception {
        AppRun.login("13900000001");
        // Position 1 is the first goods row, because position 0 is the header.
        Intent intent = detailFromWelfareList(1);
        MainDataBean listed = (MainDataBean) intent.getSerializableExtra("mainDataBean");
        DetailActivity detail = open(intent);
        // The sales count matching the listed bean's saleCount shows that the page has loaded its
        // data.
        AppRun.await(() -> AppRun.text(detail, R.id.detail_xiao_liang).equals("销量" + listed.getSaleCount()));
        assertTrue(AppRun.text(detail, R.id.detail_title).contains(listed.getCommodityTitle()));
        // Prices are shown as whole numbers through the int cast: a discount price of 59.9 would
        // show as "¥59".
        assertEquals("¥" + (int) listed.getDiscountPrice(), AppRun.text(detail, R.id.detail_quan_hou_jia));
        assertEquals((int) listed.getCouponAmount() + "元优惠券", AppRun.text(detail, R.id.detail_you_hui_quan_zhi));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.detail_image_rv)).getAdapter().getItemCount());
        assertEquals("收藏", AppRun.text(detail, R.id.detail_shou_cang_text));
        AppRun.settle(); // the page's own favourite check answers first

        detail.findViewById(R.id.detail_shou_cang_layout).performClick();
        AppRun.await(() -> "收藏成功!".equals(toastText()));
        assertEquals("已收藏", AppRun.text(detail, R.id.detail_shou_cang_text));

        // The page opened again asks the server: the goods is a favourite now.
        DetailActivity again = open(intent);
        AppRun.await(() -> "已收藏".equals(AppRun.text(again, R.id.detail_shou_cang_text)));
        again.findViewById(R.id.detail_shou_cang_layout).performClick();
        AppRun.await(() -> "取消收藏!".equals(toastText()));
        assertEquals("收藏", AppRun.text(again, R.id.detail_shou_cang_text));
        again.onBackPressed();
        // Pressing back after the favourite was removed sets result code 1001 and an isDelete
        // extra of true.
        assertEquals(1001, shadowOf(again).getResultCode());
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("isDelete", false));
    }

    @Test
    public void shareSheetShowsPosterQrAndImagesAndSharesTheChosenOnes() throws Exception {
        AppRun.login("13900000002");
        // Storage permission is granted up front, because the share flow writes picture files.
        shadowOf(RuntimeEnvironment.application).grantPermissions(BaseActivity.P_Storage);
        DetailActivity detail = open(detailFromWelfareList(2));
        // The page's QR image appears once the detail has loaded; settle then lets the remaining
        // requests answer.
        AppRun.await(() -> ((ImageView) detail.findViewById(R.id.detail_share_qr_image)).getDrawable() != null);
        AppRun.settle();

        // vipType 2: the first share tap of the day shows the invite prompt instead; the next one shares.
        detail.findViewById(R.id.detail_fen_xiang_layout).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.dialogTexts().contains("立即邀请"));
        // Cancelling the invite prompt still uses up the day's first share tap.
        invite.findViewById(R.id.btn_cancel).performClick();
        detail.findViewById(R.id.detail_fen_xiang_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        String content = ((TextView) sheet.findViewById(R.id.share_content)).getText().toString();
        // The share text carries the goods page link on App.serverAddress.
        assertTrue(content.contains(App.serverAddress + "page/goods-"));
        assertNotNull(((ImageView) sheet.findViewById(R.id.share_main_image)).getDrawable());
        RecyclerView images = sheet.findViewById(R.id.share_image_rv);
        // The sheet's list offers four pictures, in addition to the poster in share_main_image.
        assertEquals(4, images.getAdapter().getItemCount());

        sheet.findViewById(R.id.copy_text).performClick();
        assertEquals("已复制文案", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the share content.
        assertEquals(content, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Nothing chosen: nothing to share.
        sheet.findViewById(R.id.share_wechat).performClick();
        AppRun.await(() -> "请选择图片".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The poster and the second picture chosen, each of the four targets shares both with the text.
        sheet.findViewById(R.id.share_main_mark).performClick();
        // Marks the picture at adapter position 1, which together with the poster makes two chosen
        // pictures.
        images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mark).performClick();
        for (int target : new int[]{R.id.share_wechat, R.id.share_moment, R.id.share_qq, R.id.share_qzone}) {
            // Each share dismisses the sheet, so it is shown again before each target is tapped.
            sheet.show();
            sheet.findViewById(target).performClick();
            AppRun.await(() -> !sheet.isShowing());
            // The started intent wraps the actual send intent under EXTRA_INTENT.
            Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(content, send.getStringExtra(Intent.EXTRA_TEXT));
            ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(2, streams.size());
            for (Uri uri : streams) {
                // Each stream is a file URI whose file has been written and is not empty.
                assertTrue(new File(uri.getPath()).length() > 0);
            }
        }

        // Tapping a picture shows it large: a product picture by its URL, the poster by its file.
        images.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent picture = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewProductPictureActivity.class.getName(), picture.getComponent().getClassName());
        // A product picture opens by a URL ending in _500x500.jpg.
        assertTrue(picture.getStringExtra("url").endsWith("_500x500.jpg"));
        sheet.findViewById(R.id.share_main_image).performClick();
        ViewProductPictureActivity shown = Robolectric.buildActivity(ViewProductPictureActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The poster opens from its file, and the picture screen's image has a drawable.
        assertNotNull(((ImageView) shown.findViewById(R.id.picture_image)).getDrawable());
    }

    @Test
    public void buyGoesByPlatform() throws Exception {
        // A guest is sent to log in before buying or keeping a favourite.
        DetailActivity taobao = open(detailFromPageData("t2001", "2", "0"));
        AppRun.await(() -> AppRun.text(taobao, R.id.detail_title).contains("雪纺连衣裙"));
        for (int gated : new int[]{R.id.detail_gou_mai_layout, R.id.detail_shou_cang_layout}) {
            taobao.findViewById(gated).performClick();
            Intent gate = shadowOf(taobao).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
            // Both gated buttons start the login with isCheck set to true.
            assertTrue(gate.getBooleanExtra("isCheck", false));
        }

        // Logged in and back on the page: Taobao goes through the trade page with the long link.
        UserBean user = AppRun.login("13900000003");
        // Pause and resume let the page pick up the login made while it was open.
        controller.pause().resume();
        taobao.findViewById(R.id.detail_gou_mai_layout).performClick();
        // The start comes after a server reply, so the test polls for it instead of reading it at
        // once.
        AppRun.await(() -> shadowOf(taobao).peekNextStartedActivity() != null);
        Intent trade = shadowOf(taobao).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trade.getAction());
        // The link is the goods page on App.serverAddress, followed by u= and the user's
        // invitation code.
        assertTrue(trade.getDataString().startsWith(App.serverAddress + "page/goods-t2001?u=" + user.getInvitationCode()));

        // Pinduoduo without its app: the short link in the app's web page.
        DetailActivity pdd = open(detailFromPageData("p1003", "1", "0"));
        AppRun.await(() -> AppRun.text(pdd, R.id.detail_title).contains("赣南脐橙"));
        pdd.findViewById(R.id.detail_gou_mai_layout).performClick();
        AppRun.await(() -> shadowOf(pdd).peekNextStartedActivity() != null);
        Intent web = shadowOf(pdd).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(App.serverAddress + "page/goods-p1003?u=" + user.getInvitationCode(), web.getStringExtra("url"));

        // With the app installed: its own link, the long link's path on the app's scheme.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.xunmeng.pinduoduo";
        // The package, registered by name in Robolectric's package manager, is what the page
        // detects on the next tap.
        shadowOf(RuntimeEnvironment.application.getPackageManager()).installPackage(app);
        pdd.findViewById(R.id.detail_gou_mai_layout).performClick();
        Intent appLink = shadowOf(pdd).getNextStartedActivity();
        assertEquals("pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id=p1003&pid=" + user.getInvitationCode(),
                appLink.getDataString());
    }

    @Test
    public void badPageDataIsRefused() throws Exception {
        // Page data without the platform: refused at once.
        DetailActivity missing = open(detailFromPageData("t2001", null, "0"));
        // With attr1 missing, the page finishes during setup.
        assertTrue(missing.isFinishing());
        assertEquals("商品信息为空。", ShadowToast.getTextOfLatestToast());

        // Goods the server doesn't have: a message, then the page closes.
        DetailActivity gone = open(detailFromPageData("x9999", "2", "0"));
        AppRun.await(() -> AppRun.dialogTexts().contains(">_<!!!商品被外星人劫走了，看看其他的吧"));
        // The message shows first while the page is still open. After two seconds of looper time
        // the page has finished.
        assertFalse(gone.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(gone.isFinishing());

    }

    @Test
    public void leavingWhileThePictureDownloadsDropsIt() throws Exception {
        // Goods of platform 3 show the listed data at once; their picture comes through a relay
        // that holds it until the page is gone.
        CountDownLatch gone = new CountDownLatch(1);
        // A separate HTTP server holds each request until the latch opens, then redirects it with
        // a 307 to the image on the StubServer.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                gone.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("Location", server.address() + "img/slow.png");
            // A length of -1 sends the headers with no body.
            ex.sendResponseHeaders(307, -1);
            ex.close();
        });
        slow.start();
        Intent intent = detailFromWelfareList(1);
        // Round-tripping through a JSON tree changes platform and imageUrl while keeping the rest
        // of the listed goods.
        JsonObject goods = new Gson().toJsonTree(intent.getSerializableExtra("mainDataBean")).getAsJsonObject();
        goods.addProperty("platform", "3");
        goods.addProperty("imageUrl", "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png");
        intent.putExtra("mainDataBean", new Gson().fromJson(goods, MainDataBean.class));
        List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver to a subscriber are collected here instead of going to
        // the default handler. The list must stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            open(intent);
            // The page is destroyed while its picture request is still being held.
            controller.pause().stop().destroy();
            // The relay is released only after destroy, so the picture arrives when the page is
            // already gone.
            gone.countDown();
            AppRun.settle();
        } finally {
            // reset restores RxJava's default error handler even when the test fails.
            RxJavaPlugins.reset();
            slow.stop(0);
        }
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    @Test
    public void qrCodeIsCutToItsModulesWithoutReadingPastTheMatrix() {
        // Short text is 21 modules: at 84 px they fill the matrix to its far edges.
        for (int size : new int[]{84, 100, 126}) {
            Drawable code = QRCodeUtil.createImage("p1003", size, size, null);
            assertEquals(size / 21 * 21, code.getIntrinsicWidth());
            assertEquals(size / 21 * 21, code.getIntrinsicHeight());
        }
    }
}
