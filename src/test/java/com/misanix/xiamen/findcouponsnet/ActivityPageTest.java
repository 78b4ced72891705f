/*
 * Robolectric tests of the activity page reached from the home banner, run on a tall screen
 * configuration against a stub server restarted for each test. fromBanner clicks the first banner
 * page and waits until the page's pager has an adapter. tab reaches a tab's list through the
 * pager's children. sharedFlyer walks the share dialog to the WeChat option and reads back the
 * picture file the share intent carries. The tests cover a logged-in user, a guest who must log in
 * first, and a page whose activity the server doesn't know.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.misanix.xiamen.findcouponsnet.activity.ListActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The activity page (ListActivity), opened by the home tab's first banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ActivityPageTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The activity page the home tab's first banner opens. */
    private static ListActivity fromBanner() throws Exception {
        MainFragment home = SearchTest.home();
        // The banner's first child holds its pages, which arrive with the home data, hence the
        // wait.
        final ViewGroup pages = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.banner)).getChildAt(0);
        AppRun.await(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        ListActivity list = SearchTest.next(home.getActivity(), ListActivity.class);
        // The pager gets its adapter only once the page data has loaded.
        AppRun.await(() -> ((ViewPager) list.findViewById(R.id.view_pager)).getAdapter() != null);
        return list;
    }

    private static RecyclerView tab(ListActivity list, int position) {
        ViewPager pager = list.findViewById(R.id.view_pager);
        // Finds the list by child index, so that tab's page must already be attached to the pager.
        return pager.getChildAt(position).findViewById(R.id.recycler_view);
    }

    @Test
    public void activityPageWithItsTabsAndItsFlyer() throws Exception {
        AppRun.login("13800000011");
        ListActivity list = fromBanner();
        assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("夏日清凉会场"));
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("服饰", tabs.getTabAt(2).getText().toString());
        assertEquals(Arrays.asList("赣南脐橙 5斤装 当季现摘", "攀枝花凯特芒果 3斤"), SearchTest.titles(tab(list, 1)));
        assertEquals(Arrays.asList("纯棉短袖T恤 男女同款", "雪纺连衣裙 夏季新款", "运动卫衣 男款 加绒"), SearchTest.titles(tab(list, 2)));
        assertEquals("t2001", SearchTest.openRow(list, tab(list, 2), 1).getCommodityId());

        // The first tab pages by ten: more appends the rest, a refresh starts over.
        RecyclerView all = tab(list, 0);
        assertEquals(10, all.getAdapter().getItemCount());
        all.scrollToPosition(9);
        AppRun.settle();
        // Pulling up at the last row asks for the next page, which brings the two remaining items.
        AppRun.pull((View) all.getParent(), -500);
        AppRun.await(() -> all.getAdapter().getItemCount() == 12);
        all.scrollToPosition(0);
        AppRun.settle();
        // Pulling down at the top reloads from the first page, dropping the appended items.
        AppRun.pull((View) all.getParent(), 500);
        AppRun.settle();
        assertEquals(10, all.getAdapter().getItemCount());

        // The flyer link came with the page: sharing to WeChat sends it as a picture.
        byte[] flyer = sharedFlyer(list);
        // Bytes 1 to 3 of a PNG file read PNG, after a leading non-ASCII byte.
        assertEquals("PNG", new String(flyer, 1, 3, "US-ASCII"));
    }

    /** Taps 分享 and WeChat on the page; answers the picture file that the share sends. */
    private static byte[] sharedFlyer(ListActivity list) throws Exception {
        list.findViewById(R.id.head_right_text).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof DialogShare && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("朋友圈", "微信好友", "QQ空间", "QQ好友", "取消"), AppRun.dialogTexts());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        // The intent is started some time after the click, hence the wait.
        AppRun.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the first picture is read; its URI holds a file path.
        return Files.readAllBytes(new File(images.get(0).getPath()).toPath());
    }

    @Test
    public void guestSharesOnlyAfterLogin() throws Exception {
        // A device with an id: the first start stores a guest user.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-16");
        ListActivity list = fromBanner();
        // The guest is stored as a user even before any login.
        assertNotNull(App.getUser(list));
        assertEquals(3, ((TabLayout) list.findViewById(R.id.tab_layout)).getTabCount());
        list.findViewById(R.id.head_right_text).performClick();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isCheck", false));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogShare);

        // Back from the login, the page fetches its flyer link and then offers the share.
        // The flyer shared is the one with the user's invitation code, not the guest's.
        AppRun.login("13800000012");
        byte[] flyer = sharedFlyer(list);
        String code = App.getUser(list).getInvitationCode();
        // Downloads the flyer named after the code from the stub server, to compare byte for byte.
        File expected = FileUtil.downloadPicture(server.address() + "img/flyer_1_" + code + ".png");
        assertArrayEquals(Files.readAllBytes(expected.toPath()), flyer);
        assertEquals(3, ((TabLayout) list.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void unknownActivityLeavesThePageEmpty() throws Exception {
        // Page data naming an activity the server doesn't have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("apiCode", "99");
        ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        AppRun.settle();
        // No adapter means no tabs or lists were built.
        assertNull(((ViewPager) list.findViewById(R.id.view_pager)).getAdapter());
        // Only the header texts remain on screen.
        assertEquals(Arrays.asList("返回", "分享"), AppRun.texts(list.getWindow().getDecorView()));

        // Logged in, 分享 asks for the page again; its failure takes the wait down.
        AppRun.login("13800000013");
        list.findViewById(R.id.head_right_text).performClick();
        // A wait dialog shows while the page is requested again.
        assertTrue(AppRun.dialogTexts().contains("请稍候"));
        // It closes on the failure, and no share dialog follows.
        AppRun.await(() -> AppRun.dialogTexts().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogShare);
    }
}
