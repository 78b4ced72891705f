/*
 * Opens UpgradeVIPActivity from Mine's card, presses upgrade, and checks what the Alipay SDK's
 * unpaid answer leads to: a failure dialog that closes itself and a user whose VIP type is
 * unchanged on the server and on Mine. A second test ends the session first, so the server refuses
 * the order and no payment dialog appears. upgradeFromMine is the shared path into the screen.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.os.Looper;

import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.UpgradeVIPActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.AppRun.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The VIP upgrade from Mine's card: an order made on the server, paid through the Alipay SDK, which answers unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeVipTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static UpgradeVIPActivity upgradeFromMine(MainActivity main) throws Exception {
        // The card at the bottom of Mine leads to the upgrade screen.
        Intent intent = MineJobs.tap(main, R.id.user_card_bottom);
        assertEquals(UpgradeVIPActivity.class.getName(), intent.getComponent().getClassName());
        UpgradeVIPActivity vip = AppRun.start(intent);
        // Waits until the price loaded from the server is shown, so button presses reach a fully
        // loaded screen.
        AppRun.await(() -> "¥9.9".equals(text(vip, R.id.vip_price)));
        return vip;
    }

    @Test
    public void anUnpaidUpgradeShowsTheFailureAndLeavesTheUserAsTheyWere() throws Exception {
        UserBean user = AppRun.login("13800000051");
        MainActivity main = MineJobs.mine();
        assertEquals("普通会员", text(main, R.id.vip_type_text1));
        UpgradeVIPActivity vip = upgradeFromMine(main);

        // Two rounds show that a failed payment leaves the screen ready for another try, not just
        // the first one.
        for (int i = 0; i < 2; i++) {
            vip.findViewById(R.id.btn_upgrade).performClick();
            AppRun.await(() -> AppRun.dialogTexts().contains("支付失败"));
            assertFalse(AppRun.dialogTexts().contains("支付成功"));
            // The failure closes itself after a second; the screen stays for another try.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // The failure dialog must be gone after the wait, and no other dialog is left.
            assertTrue(AppRun.dialogTexts().isEmpty());
            assertFalse(vip.isFinishing());
        }
        // No payment reached the server, so it still has an ordinary member, and so has Mine.
        assertEquals(2, MineJobs.serverUser(user).getVipType());
        main = MineJobs.mine();
        assertEquals("普通会员", text(main, R.id.vip_type_text1));
        // Mine's second VIP line still offers the upgrade.
        assertEquals("升级VIP", text(main, R.id.vip_type_text2));
    }

    @Test
    public void anOrderTheServerRefusesIsNeverPaid() throws Exception {
        AppRun.login("13800000052");
        UpgradeVIPActivity vip = upgradeFromMine(MineJobs.mine());
        // A login from another device ends this session, so the order request is refused before
        // any payment starts.
        AppRun.call(cb -> HttpApi.login(cb, "13800000052", "secret", "device-2"));
        vip.findViewById(R.id.btn_upgrade).performClick();
        AppRun.await(() -> "您的账号已在其他设备登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.settle();
        // After the refusal toast no payment dialog opened at all.
        assertTrue(AppRun.dialogTexts().isEmpty());
    }
}
