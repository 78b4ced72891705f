/*
 * Robolectric tests that drive the Mine tab of MainActivity against a StubServer that is started
 * fresh before each test and stopped after it. Most tests register accounts, sign in, open Mine
 * through MineJobs, then read view texts or tap entries and inspect the Intent each tap produces.
 * Some tests skip the network and feed JSON straight into MineFragment.onSuccess through reply, so
 * each label state can be checked without a server round trip. Logged-out and logged-in passes
 * over the same MainActivity need MineJobs.resumeMine between them. The register, signIn, text,
 * tap, start, call and settle helpers come from the static imports of AccountTest and AppRun.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.misanix.xiamen.findcouponsnet.activity.BenefitActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.MaterialActivity;
import com.misanix.xiamen.findcouponsnet.activity.MoneyDetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.QueryOrderActivity;
import com.misanix.xiamen.findcouponsnet.activity.SettingActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShareImageActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity;
import com.misanix.xiamen.findcouponsnet.activity.TaoYouDingDanActivity;
import com.misanix.xiamen.findcouponsnet.activity.UpgradeVIPActivity;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.activity.WechatProgramActivity;
import com.misanix.xiamen.findcouponsnet.activity.WodeTuanDuiActivityV2;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.fragment.MineFragment;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.AccountTest.*;
import static com.misanix.xiamen.findcouponsnet.AppRun.*;
import static org.junit.Assert.*;

/** The Mine tab: profile, VIP labels, unread badge, every entry, and the WeChat mini-program entry. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * One server per test: startServer assigns it and stopServer stops it, so no account or
     * balance carries over between tests.
     */
    private StubServer server;

    @Before
    public void startServer() {
        // useInApp points the app's requests at this server; OrdersTest calls it again to restore
        // the address after redirecting the app elsewhere.
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Hands Mine a reply as the server's answer comes in. */
    private static void reply(MainActivity main, ApiEnum api, String json) {
        // The tag must match the one MainActivity uses when it adds Mine; with any other tag this
        // is null and the next line throws NullPointerException.
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        // Parsing with the api's own TypeToken yields the same bean type the HTTP layer would hand
        // over, so the fragment takes the same path it takes for a real answer.
        mine.onSuccess(api, new Gson().fromJson(json, api.getTypeToken().getType()), 0);
    }

    @Test
    public void profileShowsTheMaskedPhoneTeamCountersAndUnreadCount() throws Exception {
        // The empty invitation code registers this user with no inviter, making them the top of
        // the small tree built below.
        UserBean user = register("13600000001", "pw", "");
        UserBean invitee = register("13600000002", "pw", user.getInvitationCode());
        register("13600000003", "pw", user.getInvitationCode());
        // This account is invited by the invitee rather than by the user, so it is one level
        // further down: two direct members (the accounts on the two lines above) and one
        // lower-level member.
        register("13600000004", "pw", invitee.getInvitationCode());
        signIn(user);
        MainActivity main = MineJobs.mine();

        // The mask keeps the first three and the last four digits and replaces the middle four
        // with asterisks.
        assertEquals("136****0001", text(main, R.id.user_phone_number));
        assertEquals("普通会员", text(main, R.id.vip_type_text1));
        assertEquals("升级VIP", text(main, R.id.vip_type_text2));
        assertEquals("2", text(main, R.id.user_zhi_shu_tui_shou_count));
        assertEquals("直属会员下级", text(main, R.id.user_tui_shou_text));
        assertEquals("1", text(main, R.id.user_tui_shou_xia_ji_count));
        // No earnings yet, so the total is zero, shown with two decimals and the unit suffix.
        assertEquals("0.00元", text(main, R.id.user_total_benefit_amount));
        assertTrue(main.findViewById(R.id.user_xiao_xi_count).isShown());
        assertEquals("2", text(main, R.id.user_xiao_xi_count));
    }

    @Test
    public void vipLabelsFollowTheVipType() throws Exception {
        signIn(register("13600000005", "pw", ""));
        MainActivity main = MineJobs.mine();
        // A fixed epoch-millisecond value used as vipValidTime; formatting it here with the
        // default time zone keeps the expected date equal to what the screen shows on any test
        // machine.
        long valid = 1767182400000L;
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(valid));
        // vipType, first label, second label, earnings label, earnings, team label, team count
        String[][] cases = {
                {"1", "高级会员", "升级VIP", "累计收益", "12.5元", "直属会员下级", "4"},
                {"2", "普通会员", "升级VIP", "累计收益", "12.5元", "直属会员下级", "4"},
                {"5", "总监推手", "升级VIP", "累计收益", "12.5元", "团队总人数", "9"},
                {"6", "VIP会员  " + date + "到期", "续费", "累计收益", "12.5元", "团队总人数", "9"},
                {"7", "联合创始人  " + date + "到期", "续费", "累计团队收益", "123.45元", "团队总人数", "9"},
                {"3", "", "", "累计收益", "12.5元", "直属会员下级", "4"}};
        // Every case goes to the same fragment, so each reply must overwrite all labels from the
        // previous one; the last case expects empty labels after type 7's labels were shown.
        for (String[] c : cases) {
            // estimateProfit "12.5" shows as "12.5元" for most types, while type 7 shows
            // totalProfit instead: 12345 becomes "123.45元", i.e. divided by 100. Types 1, 2 and 3
            // show lowerLevelNum 4, types 5, 6 and 7 show teamNum 9.
            reply(main, ApiEnum.GET_USER_INFO, "{\"code\":0,\"data\":{\"id\":1,\"phoneNumber\":\"13600000005\",\"vipType\":" + c[0]
                    + ",\"vipValidTime\":" + valid + ",\"estimateProfit\":\"12.5\",\"totalProfit\":12345,\"immediateNum\":5,"
                    + "\"lowerLevelNum\":4,\"teamNum\":9}}");
            // The vipType is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], text(main, R.id.vip_type_text1));
            assertEquals(c[0], c[2], text(main, R.id.vip_type_text2));
            assertEquals(c[0], c[3], text(main, R.id.lei_ji_shou_yi_text));
            assertEquals(c[0], c[4], text(main, R.id.user_total_benefit_amount));
            assertEquals(c[0], c[5], text(main, R.id.user_tui_shou_text));
            assertEquals(c[0], c[6], text(main, R.id.user_tui_shou_xia_ji_count));
            // immediateNum 5 appears as the direct count whatever the type.
            assertEquals("5", text(main, R.id.user_zhi_shu_tui_shou_count));
        }
    }

    @Test
    public void unreadBadgeHidesNoneAndCapsAt99Plus() throws Exception {
        signIn(register("13600000006", "pw", ""));
        MainActivity main = MineJobs.mine();
        // The same badge view is read after every reply, so the cases also check that each state
        // replaces the one before it.
        View badge = main.findViewById(R.id.user_xiao_xi_count);
        // count, shown text (null: hidden), left margin
        Object[][] cases = {{0, null, 0}, {7, "7", R.dimen.x110}, {42, "42", R.dimen.x100}, {99, "99", R.dimen.x100},
                {100, "99+", R.dimen.x90}, {150, "99+", R.dimen.x90}};
        for (Object[] c : cases) {
            reply(main, ApiEnum.GET_MESSAGE_NOT_READ_COUNT, "{\"code\":0,\"data\":" + c[0] + "}");
            // isShown also requires every parent to be visible, so this checks that the badge
            // really appears on screen.
            assertEquals("count " + c[0], c[1] != null, badge.isShown());
            // A hidden badge's text and margin are not asserted.
            if (c[1] == null) continue;
            assertEquals(c[1], text(main, R.id.user_xiao_xi_count));
            // The left margin shrinks as the text widens: one digit x110, two digits x100, "99+"
            // x90. The dimension is truncated to int to match the layout param, which must be a
            // RelativeLayout one or the cast throws.
            assertEquals((int) main.getResources().getDimension((Integer) c[2]),
                    ((RelativeLayout.LayoutParams) badge.getLayoutParams()).leftMargin);
        }
        // An error answer arriving after a count of 150 hides the badge rather than leaving the
        // old number visible.
        reply(main, ApiEnum.GET_MESSAGE_NOT_READ_COUNT, "{\"code\":-1,\"message\":\"请先登录\"}");
        assertFalse(badge.isShown());
    }

    @Test
    public void everyEntryOpensItsScreenThroughLoginWhereGated() throws Exception {
        // gated and gatedScreens are parallel arrays paired by index, so an entry must be added to
        // both at the same position; three team entries share WodeTuanDuiActivityV2.
        int[] gated = {R.id.user_yu_e_layout, R.id.user_tui_guang_ding_dan, R.id.user_tui_shou_xia_ji_layout,
                R.id.user_zhi_shu_tui_shou_layout, R.id.user_tuan_dui_shou_yi, R.id.user_wo_de_tuan_dui, R.id.user_setting,
                R.id.user_shou_cang_jia, R.id.user_yao_qing_hao_you, R.id.user_ding_dan_cha_xun, R.id.user_xiao_xi_dong_tai,
                R.id.user_card_bottom};
        Class<?>[] gatedScreens = {MoneyDetailActivity.class, TaoYouDingDanActivity.class, WodeTuanDuiActivityV2.class,
                WodeTuanDuiActivityV2.class, BenefitActivityV2.class, WodeTuanDuiActivityV2.class, SettingActivity.class,
                ShouCangJiaActivity.class, ShareImageActivityV2.class, QueryOrderActivity.class, WebActivity.class,
                UpgradeVIPActivity.class};
        int[] open = {R.id.user_ke_fu, R.id.user_gou_mai_jiao_cheng, R.id.user_guide, R.id.user_su_cai_quan};
        String[] openPages = {"contact", "guide", "fresh/index", null};
        // No one is signed in yet, so each gated tap yields a LoginActivity intent carrying its
        // target class as the "jumpClass" extra.
        MainActivity main = MineJobs.mine();

        for (int i = 0; i < gated.length; i++) {
            Intent login = tap(main, gated[i]);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(gatedScreens[i], login.getSerializableExtra("jumpClass"));
        }
        // Logged out, the login intent keeps the message page's url inside its "data" bundle;
        // logged in, the tap puts the url straight on the intent.
        assertEquals(App.webAddress + "message/index",
                tap(main, R.id.user_xiao_xi_dong_tai).getBundleExtra("data").getString("url"));
        // The phone number and the head image lead to login only while logged out; once signed in
        // their taps start nothing, which is why tap returns null there.
        for (int id : new int[]{R.id.user_phone_number, R.id.user_head_image}) {
            assertEquals(LoginActivity.class.getName(), tap(main, id).getComponent().getClassName());
        }
        // Open entries need no login; the entry with a null page opens MaterialActivity and
        // carries no url, the others open WebActivity with the site address plus the page.
        for (int i = 0; i < open.length; i++) {
            Intent intent = tap(main, open[i]);
            assertEquals(openPages[i] == null ? MaterialActivity.class.getName() : WebActivity.class.getName(),
                    intent.getComponent().getClassName());
            assertEquals(openPages[i] == null ? null : App.webAddress + openPages[i], intent.getStringExtra("url"));
        }

        signIn(register("13600000007", "pw", ""));
        // Resuming Mine lets it pick up the new login before the second pass over the same
        // entries.
        MineJobs.resumeMine();
        for (int i = 0; i < gated.length; i++) {
            Intent intent = tap(main, gated[i]);
            assertEquals(gatedScreens[i].getName(), intent.getComponent().getClassName());
            // Each target is actually started from the produced intent and must not finish at
            // once, so the intent carries what that screen needs to stay up.
            Activity screen = start(intent);
            assertFalse(gatedScreens[i].getSimpleName(), screen.isFinishing());
        }
        assertEquals(App.webAddress + "message/index", tap(main, R.id.user_xiao_xi_dong_tai).getStringExtra("url"));
        assertNull(tap(main, R.id.user_phone_number));
        assertNull(tap(main, R.id.user_head_image));
    }

    @Test
    public void wechatMiniProgramSignsInToWechatOnlyWhenNotBound() throws Exception {
        MainActivity main = MineJobs.mine();
        Intent login = tap(main, R.id.user_wechat_program);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login for this entry carries isCheck and no jumpClass, unlike the gated entries.
        assertTrue(login.getBooleanExtra("isCheck", false));
        assertNull(login.getSerializableExtra("jumpClass"));

        // Not bound: the WeChat profile is asked for, kept, sent to the server, and the screen opens.
        UserBean user = signIn(register("13600000008", "pw", ""));
        MineJobs.resumeMine();
        Intent intent = tap(main, R.id.user_wechat_program);
        assertEquals(WechatProgramActivity.class.getName(), intent.getComponent().getClassName());
        // The tap writes the WeChat profile into the local user immediately, before any server
        // answer.
        assertEquals("stand-in-unionid-0001", App.getUser(main).getUnionid());
        assertEquals("微信用户", App.getUser(main).getNickName());
        // The upload to the server is asynchronous; settling first makes the server read below see
        // it.
        AppRun.settle();
        assertEquals("stand-in-unionid-0001",
                ((UserBean) call(cb -> HttpApi.getUserInfo(cb, user.getId(), user.getAccessToken())).getData()).getUnionid());
        assertFalse(start(intent).isFinishing());

        // Bound already: the screen opens straight away and the server's profile stays.
        UserBean bound = signIn(register("13600000009", "pw", ""));
        // Binding the WeChat profile on the server before Mine resumes means the account already
        // has a unionid when the entry is tapped.
        call(cb -> HttpApi.sendUserWechatInfo(cb, bound.getId(), bound.getAccessToken(), "open-9", "小王", "女", "福建", "厦门",
                "中国", "", "union-9"));
        MineJobs.resumeMine();
        assertEquals(WechatProgramActivity.class.getName(), tap(main, R.id.user_wechat_program).getComponent().getClassName());
        // The local user holds the server's unionid and nickname, not the values the not-bound
        // path would write.
        assertEquals("union-9", App.getUser(main).getUnionid());
        assertEquals("小王", App.getUser(main).getNickName());
    }
}
