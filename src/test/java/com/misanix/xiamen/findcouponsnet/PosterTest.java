/*
 * Logs a user in through AppRun, opens the Mine tab of MainActivity and taps its entries, then
 * builds each started screen from the intent it was given. Background swaps are checked by
 * comparing the corner pixel of an ImageView's bitmap with the pixel of the server's picture of
 * the same name, since those pictures are one colour throughout. Shares are read from the chooser
 * intents through MaterialFeedTest helpers, and WeChat SDK requests from ShadowLog entries. The
 * failure test points App.serverAddress at a port that was just closed, so every request fails to
 * connect.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShareImageActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.WechatProgramActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.widget.DialogShareImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.call;
import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.chooser;
import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.clip;
import static com.misanix.xiamen.findcouponsnet.AppRun.login;
import static com.misanix.xiamen.findcouponsnet.MaterialFeedTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The invitation poster (ShareImageActivityV2) and the WeChat mini program (WechatProgramActivity), from Mine. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {
    private StubServer server;
    /**
     * Set by startMine and used by next. next needs startMine to have run first in the same test,
     * either directly or through open.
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
    public void invitationPosterSwapsBackgroundsAndSharesPosterAndLink() throws Exception {
        UserBean user = login("13800000201");
        ShareImageActivityV2 poster = open(R.id.user_yao_qing_hao_you, ShareImageActivityV2.class);
        AppRun.settle();
        List<String> shown = AppRun.texts(poster.getWindow().getDecorView());
        // texts lists the shown strings in view order, so the code and the link are the strings
        // just after their labels.
        assertEquals(user.getInvitationCode(), shown.get(shown.indexOf("邀请码：") + 1));
        assertEquals(user.getShortUrl(), shown.get(shown.indexOf("邀请链接：") + 1));
        ImageView background = poster.findViewById(R.id.invite_share_background);

        // The backgrounds from the server, one picked swaps the poster's, the poster goes out as a picture.
        poster.findViewById(R.id.invite_share_picture).performClick();
        AppRun.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof DialogShareImage);
        RecyclerView choices = sheet.findViewById(R.id.recycler_view);
        assertEquals(3, choices.getAdapter().getItemCount());
        // Clicking 2 and then 0 changes the background on each click. Choice i must show
        // share_bg_(i+1); for example, i=2 gives share_bg_3.
        for (int i : new int[]{2, 0}) {
            choices.getChildAt(i).performClick();
            AppRun.settle();
            assertEquals(colour("share_bg_" + (i + 1)), colour(background));
        }
        sheet.findViewById(R.id.share_wechat).performClick();
        assertFalse(sheet.isShowing());
        Uri picture = chooser(poster).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is as wide as root_layout, which shows the whole poster was drawn, not
        // only the background picture.
        assertEquals(poster.findViewById(R.id.root_layout).getWidth(), BitmapFactory.decodeFile(picture.getPath()).getWidth());

        poster.findViewById(R.id.invite_copy_button).performClick();
        assertEquals(user.getShortUrl(), clip());

        // The link share goes out as text with the user's link.
        poster.findViewById(R.id.invite_share_url).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_moment).performClick();
        // The text is checked to end with a newline and the user's short link.
        assertTrue(chooser(poster).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + user.getShortUrl()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramSignsInSendsTheProfileAndSharesItsPoster() throws Exception {
        UserBean user = login("13800000211");
        // Mine signs in to WeChat first (no unionid yet), keeps the profile and sends it to the server.
        WechatProgramActivity program = open(R.id.user_wechat_program, WechatProgramActivity.class);
        assertEquals("stand-in-unionid-0001", App.getUser(program).getUnionid());
        // Reads the profile back from the server to show that the sign-in result was sent. The
        // unionid and nickname are joined so that one comparison covers both.
        UserBean kept = (UserBean) call(cb -> HttpApi.getUserInfo(cb, user.getId(), user.getAccessToken()));
        assertEquals("stand-in-unionid-0001 微信用户", kept.getUnionid() + " " + kept.getNickName());

        RecyclerView users = program.findViewById(R.id.wechat_user_recycler_view);
        // Waits for four rows. Row 0 is the current user's header with the rebind action, and row
        // 3 is another listed user.
        AppRun.await(() -> users.getAdapter().getItemCount() == 4);
        List<String> header = AppRun.texts(row(users, 0));
        assertTrue(header.contains("微信用户") && header.contains("重新绑定"));
        assertTrue(AppRun.texts(row(users, 3)).contains("老王"));
        row(users, 0);
        ImageView background = program.findViewById(R.id.share_background);
        RecyclerView backgrounds = program.findViewById(R.id.wechat_program_recycler_view);
        assertEquals(2, backgrounds.getAdapter().getItemCount());
        // Clicking 1 and then 0 changes the background each time. Choice i must match
        // wechat_bg_(i+1).
        for (int i : new int[]{1, 0}) {
            backgrounds.getChildAt(i).performClick();
            AppRun.settle();
            assertEquals(colour("wechat_bg_" + (i + 1)), colour(background));
        }
        program.findViewById(R.id.wechat_share_btn).performClick();
        assertEquals("image/jpeg", chooser(program).getType());

        // The mini program opens through the WeChat SDK, which finds no WeChat here.
        ShadowLog.clear();
        program.findViewById(R.id.wechat_open_btn).performClick();
        assertTrue(sdkAsked());

        // Binding again: the sign-in is redone, the profile sent, then the mini program opened.
        ShadowLog.clear();
        program.findViewById(R.id.wechat_user_auth).performClick();
        // Rebinding shows the wait dialog at once. The test then waits for that dialog to close
        // before it checks that the SDK was asked again.
        assertTrue(AppRun.dialogTexts().contains("请稍候"));
        AppRun.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sdkAsked());
    }

    @Test
    public void withTheServerDownThePostersSayWhatFailed() throws Exception {
        // Opened with nobody stored, the poster asks nothing and shows no wait.
        Robolectric.buildActivity(ShareImageActivityV2.class).setup();
        assertFalse(AppRun.dialogTexts().contains("请稍候"));
        login("13800000221");
        startMine();
        // Binding port 0 gets a free port. Closing it leaves nothing listening there, so every
        // request to the new address is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        App.serverAddress = "http://127.0.0.1:" + closed.getLocalPort() + "/";

        // The poster keeps the code and link it has, with no backgrounds to pick.
        ShareImageActivityV2 poster = next(R.id.user_yao_qing_hao_you, ShareImageActivityV2.class);
        AppRun.await(() -> "获取背景模板失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.texts(poster.getWindow().getDecorView()).contains(App.getUser(poster).getInvitationCode()));
        poster.findViewById(R.id.invite_share_picture).performClick();
        // The picture sheet still opens, with an empty list of choices.
        assertEquals(0, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The mini program page has no picture to share.
        WechatProgramActivity program = next(R.id.user_wechat_program, WechatProgramActivity.class);
        AppRun.await(() -> ShadowToast.showedToast("获取背景图失败") && !ShadowDialog.getLatestDialog().isShowing());
        program.findViewById(R.id.wechat_share_btn).performClick();
        assertEquals("未获取到图片", ShadowToast.getTextOfLatestToast());
        // With no picture, sharing only shows a toast and starts no activity.
        assertNull(shadowOf(program).getNextStartedActivity());
    }

    // ---- helpers

    private void startMine() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        main.findViewById(R.id.main_tab_radio_4).performClick();
        AppRun.settle();
    }

    /** Mine's entry tapped, and the screen it starts. */
    private <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
        startMine();
        return next(entry, screen);
    }

    private <T extends Activity> T next(int entry, Class<T> screen) throws Exception {
        // The click may post work, so the test settles before it reads the started intent. The
        // screen is then built with that intent so its extras reach onCreate.
        main.findViewById(entry).performClick();
        AppRun.settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Whether the WeChat SDK was asked to send a request. */
    private static boolean sdkAsked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The SDK writes a log entry under a tag starting with MicroMsg.SDK, with a message
            // starting with sendReq, when it is asked to send.
            if (item.tag.startsWith("MicroMsg.SDK") && item.msg.startsWith("sendReq")) return true;
        }
        return false;
    }

    /** The colour at the corner of the picture an ImageView shows (the server's pictures are one colour). */
    private static int colour(ImageView view) {
        Drawable d = view.getDrawable();
        // Loaded images can arrive wrapped in LayerDrawables, so the top (last) layer is taken
        // until a plain drawable is left. That drawable must be a BitmapDrawable, or the cast
        // fails.
        while (d instanceof LayerDrawable) {
            d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(0, 0);
    }

    /** The colour of the server's picture of that name. */
    private int colour(String name) throws Exception {
        // Downloads img/<name>.png from the server. try-with-resources closes the stream once the
        // corner pixel has been read.
        try (InputStream in = new URL(server.address() + "img/" + name + ".png").openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }
}
