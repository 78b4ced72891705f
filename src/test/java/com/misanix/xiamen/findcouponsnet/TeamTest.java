/*
 * Registers users in an invitation chain on a StubServer, signs in as one of them, and checks
 * Mine's team counts and the team screen (WodeTuanDuiActivityV2) with its two tabs, then the team
 * earnings screen (BenefitActivityV2). MineJobs opens Mine and turns taps into the Intents they
 * start, and AppRun.start launches those Intents as activities. A second login from another device
 * makes the earnings request fail with the server's message.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.misanix.xiamen.findcouponsnet.activity.BenefitActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.WodeTuanDuiActivityV2;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.*;

/** The team and the team's earnings, from Mine's entries. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> rows(WodeTuanDuiActivityV2 screen) throws Exception {
        // settle before reading, so the list reflects the load started by the latest tab
        // selection.
        AppRun.settle();
        return AppRun.texts(screen.findViewById(R.id.list_view));
    }

    @Test
    public void teamShowsWhoJoinedWithTheUsersCodeAndWhoJoinedWithTheirs() throws Exception {
        // The leader has no inviter. Two users join with the leader's code, one joins with b's
        // code (so two levels below the leader), and the last has no inviter and must appear in no
        // list.
        UserBean leader = AppRun.register("13800000041", "secret", "");
        UserBean b = AppRun.register("13800000042", "secret", leader.getInvitationCode());
        AppRun.register("13800000043", "secret", leader.getInvitationCode());
        AppRun.register("13800000044", "secret", b.getInvitationCode());
        AppRun.register("13800000045", "secret", "");
        AppRun.signIn(leader);
        MainActivity main = MineJobs.mine();
        // Direct members count 2 and second-level members count 1, matching the chain just built.
        assertEquals("2", AppRun.text(main, R.id.user_zhi_shu_tui_shou_count));
        assertEquals("1", AppRun.text(main, R.id.user_tui_shou_xia_ji_count));
        // Both count entries open the same team screen.
        for (int entry : new int[]{R.id.user_zhi_shu_tui_shou_layout, R.id.user_tui_shou_xia_ji_layout}) {
            assertEquals(WodeTuanDuiActivityV2.class.getName(), MineJobs.tap(main, entry).getComponent().getClassName());
        }
        Intent intent = MineJobs.tap(main, R.id.user_wo_de_tuan_dui);
        WodeTuanDuiActivityV2 team = AppRun.start(intent);
        // Everyone registered just now, so each join time is today's key from
        // TimeUtil.getDateInYD; phone numbers appear masked with the middle four digits hidden.
        String today = TimeUtil.getDateInYD(System.currentTimeMillis());
        assertEquals(Arrays.asList("138****0042    加入时间：" + today, "138****0043    加入时间：" + today), rows(team));
        ((TabLayout) team.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab lists the second level: only the member b invited.
        assertEquals(Arrays.asList("138****0044    加入时间：" + today), rows(team));

        // A member's own team: one below them, nobody two levels down.
        AppRun.signIn(b);
        // From b's side, the one user b invited is on the first tab.
        team = AppRun.start(MineJobs.tap(MineJobs.mine(), R.id.user_wo_de_tuan_dui));
        assertEquals(Arrays.asList("138****0044    加入时间：" + today), rows(team));
        ((TabLayout) team.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // An empty second tab leaves the list without rows and shows no_data_text instead.
        assertTrue(rows(team).isEmpty());
        assertTrue(team.findViewById(R.id.no_data_text).isShown());
    }

    @Test
    public void teamEarningsByPeriodAndTheServersMessageOnFailure() throws Exception {
        AppRun.login("13800000046");
        Intent intent = MineJobs.tap(MineJobs.mine(), R.id.user_tuan_dui_shou_yi);
        assertEquals(BenefitActivityV2.class.getName(), intent.getComponent().getClassName());
        BenefitActivityV2 benefit = AppRun.start(intent);
        ListView list = benefit.findViewById(R.id.list_view);
        // The four rows are today, yesterday, this month and last month, filled in after the
        // request answers.
        AppRun.await(() -> list.getAdapter().getCount() == 4);
        List<String> lines = AppRun.texts(list);
        // Today's and yesterday's figures come straight from the server's data; the month rows are
        // checked only by prefix because their totals depend on the current date.
        assertEquals("今日    订单2笔    预估收益 ¥6.78", lines.get(0));
        assertEquals("昨日    订单1笔    预估收益 ¥2.1", lines.get(1));
        assertTrue(lines.get(2).startsWith("本月    订单"));
        assertTrue(lines.get(3).startsWith("上月    订单"));

        // Logging in again with another device id ends the first session, so reopening the screen
        // gets the server's refusal, shown as a toast.
        AppRun.call(cb -> HttpApi.login(cb, "13800000046", "secret", "device-2"));
        AppRun.start(intent);
        AppRun.await(() -> "您的账号已在其他设备登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
