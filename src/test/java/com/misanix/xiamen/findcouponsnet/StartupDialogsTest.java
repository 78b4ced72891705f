/*
 * Runs MainActivity under Robolectric against a StubServer and checks the startup dialogs: the
 * goods popup (DialogBaoKuan), the one-time guide (DialogGuide) and the version dialog
 * (DialogUpdate). Each test calls startMain, waits until the expected dialogs are showing, clicks
 * their buttons, and checks which activity or service was started. Between starts, serverData
 * edits the server's loaded JSON in place, so a later start can get a different group number,
 * goods list or version. App.profitRateBean and DownloadService.isDownload are static, so
 * startServer resets them before every test.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.updateversion.DownloadService;
import com.misanix.xiamen.findcouponsnet.widget.DialogBaoKuan;
import com.misanix.xiamen.findcouponsnet.widget.DialogGuide;
import com.misanix.xiamen.findcouponsnet.widget.DialogUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The daily goods popup, then the main-page guide once, then the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
    /**
     * A fresh server for each test, stopped in stopServer; edits made through serverData live only
     * as long as this instance.
     */
    private StubServer server;
    private Application app;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
        app = RuntimeEnvironment.getApplication();
        // startMain waits for this to become non-null, so a value left over from an earlier test
        // would let that wait pass before the new MainActivity has loaded anything.
        App.profitRateBean = null;
        // The forced-update test waits for this flag to go back to false after a download, so it
        // must start false.
        DownloadService.isDownload = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goodsPopupThenTheGuideOnceAndNoUpdateForTheSameVersion() throws Exception {
        // First start with the installed version equal to the server's: both the goods popup and
        // the guide are expected, but no update.
        MainActivity main = startMain();
        AppRun.await(() -> showing(DialogBaoKuan.class) != null && showing(DialogGuide.class) != null);
        // settle lets any pending update check finish, so the null check below shows the dialog
        // never came rather than that it had not come yet.
        AppRun.settle();
        assertNull(showing(DialogUpdate.class));
        Dialog goods = showing(DialogBaoKuan.class);
        List<String> texts = AppRun.texts(goods.getWindow().getDecorView());
        // All three goods names from the served list must appear somewhere in the popup's views.
        assertTrue(texts.containsAll(java.util.Arrays.asList("赣南脐橙 5斤装 当季现摘", "哑光口红套装 3支", "玻尿酸补水面膜 20片")));

        Dialog guide = showing(DialogGuide.class);
        // The guide's confirm closes it and opens WebActivity with App.webAddress + "fresh/index"
        // as the url extra.
        guide.findViewById(R.id.btn_confirm).performClick();
        assertFalse(guide.isShowing());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(App.webAddress + "fresh/index", web.getStringExtra("url"));

        RecyclerView list = goods.findViewById(R.id.recycler_view);
        // A RecyclerView makes no view holders until it is measured and laid out, so without a
        // 1000x3000 layout, findViewHolderForAdapterPosition(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Tapping the second item closes the popup and opens DetailActivity with that item's
        // MainDataBean, whose id is t2005.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(goods.isShowing());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2005", ((MainDataBean) detail.getSerializableExtra("mainDataBean")).getCommodityId());

        // The same group number and the guide already seen: the next start shows nothing.
        startMain();
        // showing() ignores dialogs that are no longer showing, so the ones closed during the
        // first start do not count here.
        AppRun.settle();
        assertNull(showing(DialogBaoKuan.class));
        assertNull(showing(DialogGuide.class));

        // A new group shows the goods again, the guide still not.
        serverData().getAsJsonObject("dialogGoods").addProperty("groupNumber", 4);
        // Raising the group number to 4 makes the goods new again; the guide's seen state is kept,
        // so it stays away.
        startMain();
        AppRun.await(() -> showing(DialogBaoKuan.class) != null);
        AppRun.settle();
        assertNull(showing(DialogGuide.class));
    }

    @Test
    public void oneGoodsItemGetsTheCardAndAnEmptyListStillLeadsToTheUpdate() throws Exception {
        // An installed 0.9, lower than the server's 1.0, makes the update dialog appear alongside
        // the goods.
        setInstalledVersion("0.9");
        JsonArray one = new JsonArray();
        one.add("p1007");
        // With a single goods id, the popup shows one card with bao_kuan_button instead of the
        // recycler list.
        serverData().getAsJsonObject("dialogGoods").add("goods", one);
        MainActivity main = startMain();
        AppRun.await(() -> showing(DialogBaoKuan.class) != null && showing(DialogUpdate.class) != null);
        Dialog card = showing(DialogBaoKuan.class);
        assertTrue(AppRun.texts(card.getWindow().getDecorView()).contains("玻尿酸补水面膜 20片"));
        card.findViewById(R.id.bao_kuan_button).performClick();
        assertFalse(card.isShowing());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("p1007", ((MainDataBean) detail.getSerializableExtra("mainDataBean")).getCommodityId());

        Dialog update = showing(DialogUpdate.class);
        // The exact texts of the update dialog in view order: title with the new version, message,
        // then the later and update buttons.
        assertEquals(java.util.Arrays.asList("发现新版本 1.0", "当前已是最新版本", "以后再说", "立即更新"),
                AppRun.texts(update.getWindow().getDecorView()));
        // Back dismisses an update that is not forced; compare the forced case, where the dialog
        // stays.
        update.onBackPressed();
        assertFalse(update.isShowing());

        // No goods under a new group: no popup, the update check still follows.
        serverData().getAsJsonObject("dialogGoods").addProperty("groupNumber", 9);
        // An empty goods list under the new group 9 shows no popup, but the update check still
        // runs after it.
        serverData().getAsJsonObject("dialogGoods").add("goods", new JsonArray());
        startMain();
        AppRun.await(() -> showing(DialogUpdate.class) != null);
        assertNull(showing(DialogBaoKuan.class));
        // Declining closes the dialog without starting DownloadService.
        showing(DialogUpdate.class).findViewById(R.id.btn_not_update).performClick();
        assertNull(showing(DialogUpdate.class));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndUpdateDownloads() throws Exception {
        setInstalledVersion("0.9");
        // With forceUpdate set, back must not close the dialog and touches outside are disabled.
        serverData().getAsJsonObject("version").addProperty("forceUpdate", true);
        startMain();
        AppRun.await(() -> showing(DialogUpdate.class) != null);
        Dialog update = showing(DialogUpdate.class);
        update.onBackPressed();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelableOnTouchOutside());

        // Accepting closes the dialog and starts DownloadService with the server's "page/download"
        // address as downloadUrl.
        update.findViewById(R.id.btn_update).performClick();
        assertFalse(update.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.address() + "page/download", service.getStringExtra("downloadUrl"));

        // Robolectric only records the started service, so the test builds it from that intent and
        // runs startCommand itself; isDownload is true at once and turns false when the file has
        // arrived, after which an APK install view intent is started.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        assertTrue(DownloadService.isDownload);
        AppRun.await(() -> !DownloadService.isDownload);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * setup() runs the activity through create, start and resume; the wait for profitRateBean and
     * the "mainFragment" fragment means callers get the screen after its startup requests have
     * answered.
     */
    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> App.profitRateBean != null && main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        return main;
    }

    private void setInstalledVersion(String version) {
        // The installed version is set on Robolectric's package info for this app, which is the
        // value the update check compares with the server's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** The stand-in server's content (data.json as loaded), to publish other dialog goods or versions. */
    private JsonObject serverData() throws Exception {
        // Reads StubServer's private "api" field and then that object's "data" field; renaming
        // either one makes getDeclaredField throw. The returned object is live, so edits change
        // what later requests receive.
        Field api = StubServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Object answers = api.get(server);
        Field data = answers.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(answers);
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        List<Dialog> found = new ArrayList<>();
        // ShadowDialog keeps every dialog shown during the test, including ones from earlier
        // MainActivity instances, so only dialogs of the type that are still showing count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found.add(dialog);
            }
        }
        // The latest match wins, because a restarted MainActivity shows a new instance of the same
        // dialog type; null means none is showing.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
