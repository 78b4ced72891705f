/*
 * Tests the material feed against StubServer: the circle tabs inside the home tab, and the
 * material circle opened from Mine. openHomeCircle starts MainActivity, waits for the home
 * fragment's ViewPager and adapter, and jumps to a circle tab. It then waits until that tab shows
 * exactly the expected number of posts. row, chooser and clip read a laid-out row, the share
 * intent wrapped in the next chooser, and the clipboard text. The field main is set by startMain
 * and read by the helpers, so a screen must be started before they are used.
 */
package com.misanix.xiamen.findcouponsnet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.MaterialActivity;
import com.misanix.xiamen.findcouponsnet.activity.ViewPictureActivity;
import com.google.gson.Gson;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.MaterialBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;
import com.misanix.xiamen.findcouponsnet.fragment.MaterialFragment;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.service.DownloadPictureService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The material feed (MaterialFragment) in the home tab's circles, and the material circle from Mine. */
@RunWith(RobolectricTestRunner.class)
public class MaterialFeedTest {
    private StubServer server;
    /**
     * Set by startMain, which openHomeCircle calls. Tests and helpers then read it.
     */
    private MainActivity main;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeFeedSavesForwardsShowsPicturesAndBuys() throws Exception {
        AppRun.login("13800000001");
        // Granted before the feed opens, so a save goes straight to the service without asking for
        // permission.
        allowStorage(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Home circle tab 0, whose first page holds three posts. Row 0 is post 103 and row 1 is
        // post 102.
        RecyclerView feed = openHomeCircle(0, 3);
        String img = server.address() + "img/post_";

        // Post 103: three pictures, goods p1007. Saving sends the pictures to the service and copies the text.
        row(feed, 0).findViewById(R.id.material_save_picture).performClick();
        AppRun.settle();
        // Saving starts DownloadPictureService instead of downloading in place. urlList carries
        // the post's picture URLs in display order.
        Intent save = shadowOf(main).getNextStartedService();
        assertEquals(Arrays.asList(img + "103_1.png", img + "103_2.png", img + "103_3.png"),
                save.getStringArrayListExtra("urlList"));
        assertEquals("补水面膜20片，券后39元", clip());
        // Robolectric does not run started services by itself. The service is built from the
        // captured intent, and startCommand runs the download that ends in the toast awaited next.
        Robolectric.buildService(DownloadPictureService.class, save).create().startCommand(0, 1);
        AppRun.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // Forwarding shares the three pictures with the text and counts one more forward.
        row(feed, 0).findViewById(R.id.material_transmit).performClick();
        Intent share = chooser(main);
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("补水面膜20片，券后39元", share.getStringExtra(Intent.EXTRA_TEXT));
        // The row now reads 9, one more than before this forward.
        assertTrue(AppRun.texts(row(feed, 0)).contains("已被转发9次"));
        // Forwarded again while its middle picture can't be had: the other two are shared.
        MaterialFragment circle = (MaterialFragment) ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment"))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // The middle URL points under missing/, which the server cannot answer. The post is
        // forwarded again directly through onTransmit at position 0.
        MaterialBean gap = new Gson().fromJson("{\"id\":103,\"shareCount\":9,\"imageUrls\":[\"" + img + "103_1.png\",\""
                + server.address() + "missing/103_2.png\",\"" + img + "103_3.png\"]}", MaterialBean.class);
        circle.onTransmit(0, gap, "补水面膜20片，券后39元");
        // Three URLs minus the one that failed leaves two shared streams.
        assertEquals(2, chooser(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The second picture opens the viewer there.
        ((RecyclerView) row(feed, 0).findViewById(R.id.material_recycler_view)).getChildAt(1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        // The tapped child, index 1, becomes position 1. The viewer shows it one-based out of
        // three pictures, as "2/3".
        assertEquals(1, view.getIntExtra("position", -1));
        ViewPictureActivity viewer = Robolectric.buildActivity(ViewPictureActivity.class, view).setup().get();
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.page_text)).getText().toString());

        // Buy opens the post's goods.
        row(feed, 0).findViewById(R.id.material_buy).performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        // Class name and commodity id are joined into one string so a mismatch shows both at once.
        assertEquals(DetailActivity.class.getName() + " p1007", buy.getComponent().getClassName() + " "
                + ((MainDataBean) buy.getSerializableExtra("mainDataBean")).getCommodityId());

        // Post 102 (one picture) is forwarded too; a reload shows the counts the server kept.
        row(feed, 1).findViewById(R.id.material_transmit).performClick();
        assertEquals(1, chooser(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        feed.scrollToPosition(0);
        // A positive distance pulls down and reloads. Post 103 was forwarded twice (by the tap and
        // by onTransmit) and post 102 once, which the reloaded counts of 10 and 31 reflect.
        AppRun.pull(main.findViewById(R.id.refresh_layout), 400);
        AppRun.settle();
        assertTrue(AppRun.texts(row(feed, 0)).contains("已被转发10次"));
        assertTrue(AppRun.texts(row(feed, 1)).contains("已被转发31次"));
    }

    @Test
    public void postWithoutGoodsTakesTheInviteLinkOnceLoggedIn() throws Exception {
        // Home circle tab 1 holds two posts, and row 1 is post 201.
        RecyclerView feed = openHomeCircle(1, 2);
        // Post 201 has no goods: no benefit block, and its link placeholder shows as a label.
        View post = row(feed, 1);
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(post.findViewById(R.id.material_benefit_layout).isShown());
        assertTrue(AppRun.texts(post).contains("领券再下单，省钱看得见\n我的邀请码: 【邀请链接】"));

        // Logged out, save leads to login and does nothing else.
        post.findViewById(R.id.material_save_picture).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isCheck", false));
        // null means the logged-out tap started no save service.
        assertNull(shadowOf(main).getNextStartedService());

        // Logged in, the same tap fills in the user's link, without a request, once storage may be used.
        UserBean user = AppRun.login("13800000011");
        row(feed, 1).findViewById(R.id.material_save_picture).performClick();
        String text = "领券再下单，省钱看得见\n我的邀请码: " + user.getShortUrl();
        assertTrue(AppRun.texts(row(feed, 1)).contains(text));
        // Storage was not granted in this test, so the tap requested it. The answer denies both of
        // the requested permissions.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("无法获取存储权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedService());

        // Storage allowed in the settings, the next tap saves.
        allowStorage(ask.requestedPermissions);
        row(feed, 1).findViewById(R.id.material_save_picture).performClick();
        assertEquals(Arrays.asList(server.address() + "img/post_201_1.png"),
                shadowOf(main).getNextStartedService().getStringArrayListExtra("urlList"));
        // The clipboard gets the text with the user's link already filled in.
        assertEquals(text, clip());
    }

    @Test
    public void pullUpLoadsTheNextPageAndAVideoPostSavesItsVideo() throws Exception {
        AppRun.login("13800000021");
        allowStorage(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Home circle tab 2 has ten posts on its first page.
        RecyclerView feed = openHomeCircle(2, 10);
        View refresh = main.findViewById(R.id.refresh_layout);
        // Scrolling to the last row puts the list at its end, where a pull-up loads the next page.
        feed.scrollToPosition(9);
        AppRun.settle();
        // A negative distance pulls up. Page 2 adds one post, taking the count from 10 to 11.
        AppRun.pull(refresh, -400);
        AppRun.await(() -> feed.getAdapter().getItemCount() == 11);
        assertTrue(AppRun.texts(row(feed, 10)).contains("新手第一条：先领券，再购物"));
        // Page 3 is empty: the posts stay.
        AppRun.pull(refresh, -400);
        AppRun.settle();
        assertEquals(11, feed.getAdapter().getItemCount());

        // Post 305 has a video and no pictures: only the video is saved.
        View video = row(feed, 6);
        assertTrue(video.findViewById(R.id.video_view).isShown());
        assertFalse(video.findViewById(R.id.material_recycler_view).isShown());
        video.findViewById(R.id.material_save_picture).performClick();
        Intent save = shadowOf(main).getNextStartedService();
        // Only the video's URL is passed to the service.
        assertEquals(Arrays.asList(server.address() + "video/newbie.mp4"), save.getStringArrayListExtra("urlList"));
        Robolectric.buildService(DownloadPictureService.class, save).create().startCommand(0, 1);
        AppRun.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void materialCircleFromMineHasThreeFeedsLoadedWhenShown() throws Exception {
        AppRun.login("13800000031");
        startMain();
        // Radio 4 is the Mine tab, whose view holds the entry for the material circle.
        main.findViewById(R.id.main_tab_radio_4).performClick();
        AppRun.settle();
        main.findViewById(R.id.user_su_cai_quan).performClick();
        MaterialActivity circle = Robolectric.buildActivity(MaterialActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.settle();
        // subList(1, 5) skips the first text in the window and takes the next four: the circle's
        // title and its three tab names.
        assertEquals(Arrays.asList("素材圈", "爆款推荐", "圈粉鸡汤", "官方活动"),
                AppRun.texts(circle.getWindow().getDecorView()).subList(1, 5));
        ViewPager pager = circle.findViewById(R.id.view_pager);
        RecyclerView[] feeds = new RecyclerView[3];
        for (int i = 0; i < 3; i++) {
            // The activity holds one top fragment. Its child manager keeps each page under the
            // switcher tag, and each page's root view is its RecyclerView.
            feeds[i] = (RecyclerView) circle.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
        }
        // The first tab lists the newest posts of every circle; the others ask only once they are shown.
        assertEquals(10, feeds[0].getAdapter().getItemCount());
        assertTrue(AppRun.texts(row(feeds[0], 0)).contains("补水面膜20片，券后39元"));
        // A sum of 0 means neither of the later tabs has loaded anything yet.
        assertEquals(0, feeds[1].getAdapter().getItemCount() + feeds[2].getAdapter().getItemCount());
        pager.setCurrentItem(2);
        AppRun.await(() -> feeds[2].getAdapter().getItemCount() == 10);
        // Showing tab 2 leaves tab 1 empty, so loading waits for each tab to be shown.
        assertEquals(0, feeds[1].getAdapter().getItemCount());
        pager.setCurrentItem(1);
        AppRun.await(() -> feeds[1].getAdapter().getItemCount() == 10);
    }

    // ---- helpers

    /** The home tab with its circle tab shown and its first page of posts in. */
    private RecyclerView openHomeCircle(int tab, int posts) throws Exception {
        startMain();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
        // The pager and its adapter exist only once the home fragment has built its view with
        // data, so both are awaited.
        AppRun.await(() -> home.getView().findViewById(R.id.view_pager) != null
                && ((ViewPager) home.getView().findViewById(R.id.view_pager)).getAdapter() != null);
        // Without drawing, a smooth page change never ends here: the page is shown at once.
        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        RecyclerView feed = (RecyclerView) home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView();
        // An exact count is awaited, so a tab that returns more or fewer posts fails here.
        AppRun.await(() -> feed.getAdapter().getItemCount() == posts);
        // Settling lets the rows lay out before tests look for their view holders.
        AppRun.settle();
        return feed;
    }

    private void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
    }

    /** The feed's row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the list is scrolled and settled first.
        list.scrollToPosition(position);
        AppRun.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the next share chooser was given. */
    static Intent chooser(Activity screen) throws Exception {
        // The one-element array lets the lambda store the intent, since a local variable it
        // captures must be effectively final.
        Intent[] next = new Intent[1];
        AppRun.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The chooser's EXTRA_INTENT holds the actual share intent, with its streams and text.
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        return next[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void allowStorage(String... permissions) {
        // Grants go on the application's shadow, so permission checks anywhere in the app see
        // them.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The answer's data of one request through HttpApi, which must have succeeded. */
    static Object call(java.util.function.Consumer<BaseApi.ApiCallback> request) throws Exception {
        // AppRun.call runs one request and returns its reply, which here must carry the success
        // code before the data is returned.
        ReturnBean<?> reply = AppRun.call(request);
        assertTrue(BaseApi.isSuccessResult(reply));
        return reply.getData();
    }
}
