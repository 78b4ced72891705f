/*
 * Robolectric tests that drive the account screens through their real buttons, against a stub
 * server started before each test and stopped after it. Each test clicks, types and waits as a
 * user would. It then checks toasts, the screens started, the stored login and what the server now
 * accepts. Helpers type into fields, find a showing dialog, and submit a form by waiting for the
 * Progress dialog to close, which marks the answer to the request.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.activity.ForgetPasswordActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.MoneyDetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.SettingActivity;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.widget.DialogAlertSimple;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.StubServer;

import static com.misanix.xiamen.findcouponsnet.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login and register, forgotten password, settings and logout, started where a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new server is started for each test by startServer.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- helpers, shared with MineTabTest

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static <T extends Dialog> T shownDialog(Class<T> type) {
        // Returns the first dialog of the type that is still showing; dialogs shown and since
        // closed are skipped, and null means none is up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    /** Taps the button once the server has answered the request it sends. */
    private static void submit(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // The app shows Progress while a request is in flight, so waiting for it to be gone waits
        // for the answer.
        AppRun.await(() -> shownDialog(Progress.class) == null);
        AppRun.settle();
    }

    private static void assertLoginFor(Intent intent, Class<?> target) {
        // Gated entries open LoginActivity with isCheck set and jumpClass naming the screen to
        // open once logged in.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isCheck", false));
        assertEquals(target, intent.getSerializableExtra("jumpClass"));
    }

    // ---- login and register

    @Test
    public void registerFromAGatedEntryThenItsScreenOpens() throws Exception {
        // An existing user whose invitation code the new registration needs.
        UserBean inviter = register("13700000001", "pw", "");
        MainActivity main = MineJobs.mine();
        // The balance row is gated, so while logged out it leads to login.
        Intent intent = tap(main, R.id.user_yu_e_layout);
        assertLoginFor(intent, MoneyDetailActivity.class);
        LoginActivity login = start(intent);

        tap(login, R.id.text_register);
        // The register link swaps the login form for the register form on the same screen.
        assertTrue(login.findViewById(R.id.layout_register).isShown());
        assertFalse(login.findViewById(R.id.layout_login).isShown());
        type(login, R.id.register_phone_number, "13700000002");
        submit(login, R.id.register_get_code);
        // A sent code starts a countdown on the button, which can't be tapped while it runs; ten
        // seconds later it reads 49S, one step per second.
        assertEquals("59S", text(login, R.id.register_get_code));
        assertFalse(login.findViewById(R.id.register_get_code).isClickable());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("49S", text(login, R.id.register_get_code));

        type(login, R.id.register_invite_code, inviter.getInvitationCode());
        type(login, R.id.register_password, "pw2");
        // Every field but the code is filled, so the button stays off.
        assertFalse(login.findViewById(R.id.btn_register).isEnabled());
        type(login, R.id.register_verify_code, server.sentCode("13700000002"));
        assertTrue(login.findViewById(R.id.btn_register).isEnabled());
        submit(login, R.id.btn_register);

        // Registering logs the user in, closes login and opens the screen named by jumpClass.
        assertTrue(login.isFinishing());
        assertTrue(App.isUserLogin(login));
        assertEquals("13700000002", App.getUser(login).getPhoneNumber());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MoneyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppRun.texts(start(next).getWindow().getDecorView()).contains("我的余额"));

        // After sixty seconds in all, the button shows its label again and can be tapped.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertEquals("验证", text(login, R.id.register_get_code));
        assertTrue(login.findViewById(R.id.register_get_code).isClickable());
    }

    @Test
    public void loginFromTheShareTabReturnsAndFromMinesPhoneGoesHome() throws Exception {
        register("13700000003", "pw3", "");
        MainActivity main = MineJobs.mine();
        // The share tab asks for login with no screen to go on to; the phone number row asks with
        // no extras at all.
        Intent fromShare = tap(main, R.id.main_tab_radio_3);
        assertTrue(fromShare.getBooleanExtra("isCheck", false));
        assertNull(fromShare.getSerializableExtra("jumpClass"));
        Intent fromPhone = tap(main, R.id.user_phone_number);
        assertNull(fromPhone.getExtras());

        LoginActivity login = start(fromShare);
        type(login, R.id.login_phone_number, "13700000003");
        type(login, R.id.login_password, "wrong");
        // A refused login shows the server's message and leaves the screen open and the app logged
        // out.
        submit(login, R.id.btn_login);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(App.isUserLogin(login));
        type(login, R.id.login_password, "pw3");
        submit(login, R.id.btn_login);
        assertTrue(login.isFinishing());
        // Started from the share tab, a login only closes, returning to the page below.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(App.isUserLogin(login));

        login = start(fromPhone);
        type(login, R.id.login_phone_number, "13700000003");
        type(login, R.id.login_password, "pw3");
        submit(login, R.id.btn_login);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Without extras, the login goes home and clears the screens above MainActivity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void badPhoneEmptyFieldsAndServerRefusalsAreShown() throws Exception {
        register("13700000004", "pw", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_number, "1370000");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // A password of spaces counts as empty, so the button stays off.
        type(login, R.id.login_password, "  ");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.login_password, "pw");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // A plain click, not submit: a bad number is caught before any request, so no Progress
        // shows.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入合法的电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog(Progress.class));
        type(login, R.id.login_phone_number, "13700000009");
        submit(login, R.id.btn_login);
        // The server refuses an unknown number.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        tap(login, R.id.text_register);
        type(login, R.id.register_phone_number, "2370000000");
        // This ten-digit number starting with 2 fails the check, and the server never sends a code
        // for it.
        login.findViewById(R.id.register_get_code).performClick();
        assertEquals("请输入合法的电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.sentCode("2370000000"));
        type(login, R.id.register_phone_number, "13700000004");
        // A real code is sent, so the form can be tried against the server below.
        submit(login, R.id.register_get_code);
        // Each empty field keeps the button off; a tap anyway names the first one missing.
        String[] messages = {"请输入邀请码", "请输入验证码", "请输入密码"};
        int[] fields = {R.id.register_invite_code, R.id.register_verify_code, R.id.register_password};
        for (int i = 0; i < fields.length; i++) {
            // Field i is emptied and the others hold x; after the last round the password is the
            // empty one.
            for (int j = 0; j < fields.length; j++) type(login, fields[j], j == i ? "" : "x");
            assertFalse(login.findViewById(R.id.btn_register).isEnabled());
            login.findViewById(R.id.btn_register).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        type(login, R.id.register_password, "pw");
        // The invite and code fields still hold x, so the server refuses the code.
        submit(login, R.id.btn_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.register_verify_code, server.sentCode("13700000004"));
        submit(login, R.id.btn_register);
        // With the right code the number is still refused, since it is registered already.
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(App.isUserLogin(login));

        // Out of the server's reach, a code request's wait still ends.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Nothing answers at this address, so the request fails; submit returns only once the
        // Progress closes on that failure.
        App.serverAddress = "http://127.0.0.1:1/";
        submit(login, R.id.register_get_code);
    }

    // ---- forgotten password

    @Test
    public void forgottenPasswordResetsAndEndsWhereALoginWould() throws Exception {
        // A device has an Android id; without one the screen sends no reset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        register("13700000005", "old", "");
        MainActivity main = MineJobs.mine();
        // The user_shou_cang_jia row is gated, so its login carries that row's screen as the
        // target.
        LoginActivity login = start(tap(main, R.id.user_shou_cang_jia));
        Intent intent = tap(login, R.id.login_forget_password);
        // The link closes login; the reset below ends on the same screen login would have opened.
        assertTrue(login.isFinishing());
        assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgetPasswordActivity reset = start(intent);

        type(reset, R.id.register_phone_number, "13700000005");
        submit(reset, R.id.register_get_code);
        // The reset screen reuses the register field ids and the same 59S countdown.
        assertEquals("59S", text(reset, R.id.register_get_code));
        type(reset, R.id.register_password, "new");
        // No code has been entered yet, so the reset button stays off.
        assertFalse(reset.findViewById(R.id.btn_login).isEnabled());
        type(reset, R.id.register_verify_code, "000000x");
        submit(reset, R.id.btn_login);
        // A refused reset closes the progress and says why.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        type(reset, R.id.register_verify_code, server.sentCode("13700000005"));
        submit(reset, R.id.btn_login);

        // A successful reset logs the user in and opens the gated screen.
        assertTrue(reset.isFinishing());
        assertTrue(App.isUserLogin(reset));
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals("com.misanix.xiamen.findcouponsnet.activity.ShouCangJiaActivity", next.getComponent().getClassName());
        // Checked straight against the server: the new password works and the old one is refused.
        assertEquals(BaseApi.SUCCESS_CODE, call(cb -> HttpApi.login(cb, "13700000005", "new", "d")).getCode());
        assertEquals("密码错误", call(cb -> HttpApi.login(cb, "13700000005", "old", "d")).getMessage());

        // Reached from a plain login, the reset goes home; an unknown number is refused.
        reset = start(tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_forget_password));
        type(reset, R.id.register_phone_number, "1370000000");
        reset.findViewById(R.id.register_get_code).performClick();
        assertEquals("请输入合法的电话号码", ShadowToast.getTextOfLatestToast());
        // Each round first waits out the countdown from the previous code. The unknown number is
        // refused; the known one resets and goes home.
        for (String phone : new String[]{"13700000006", "13700000005"}) {
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            type(reset, R.id.register_phone_number, phone);
            submit(reset, R.id.register_get_code);
            type(reset, R.id.register_verify_code, server.sentCode(phone));
            type(reset, R.id.register_password, "newer");
            submit(reset, R.id.btn_login);
        }
        // The successful second round leaves the first round's refusal as the latest toast.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(reset).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(reset.isFinishing());
    }

    // ---- settings and logout

    @Test
    public void logoutFromMineLeavesTheAppLoggedOut() throws Exception {
        UserBean user = signIn(register("13700000007", "pw", ""));
        MainActivity main = MineJobs.mine();
        // The mine page masks the middle four digits of the number.
        assertEquals("137****0007", text(main, R.id.user_phone_number));
        SettingActivity setting = start(tap(main, R.id.user_setting));
        submit(setting, R.id.btn_logout);

        assertTrue(setting.isFinishing());
        assertFalse(App.isUserLogin(setting));
        assertNull(App.getUser(setting));
        // The server refuses the old token afterwards, so the logout reached it.
        assertEquals("请先登录", call(cb -> HttpApi.getUserInfo(cb, user.getId(), user.getAccessToken())).getMessage());
        MineJobs.resumeMine();
        // Once resumed, the mine page shows the logged-out label in both places and gates its
        // entries again.
        assertEquals("未登录", text(main, R.id.user_phone_number));
        assertEquals("未登录", text(main, R.id.vip_type_text1));
        assertLoginFor(tap(main, R.id.user_setting), SettingActivity.class);
        assertLoginFor(tap(main, R.id.user_yu_e_layout), MoneyDetailActivity.class);
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.main_tab_radio_3).getComponent().getClassName());
    }

    @Test
    public void loginElsewhereAsksToLogOutThroughSettings() throws Exception {
        signIn(register("13700000008", "pw", ""));
        MainActivity main = MineJobs.mine();
        assertNull(shownDialog(DialogAlertSimple.class));
        // A login from another device id replaces this device's token on the server.
        call(cb -> HttpApi.login(cb, "13700000008", "pw", "another-phone"));
        MineJobs.resumeMine();

        // Resuming the mine page after that brings up the alert.
        DialogAlertSimple alert = shownDialog(DialogAlertSimple.class);
        assertEquals("您的账号已在别处登陆，请退出重新登录。", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());
        assertFalse(MineJobs.mineView(main).findViewById(R.id.user_xiao_xi_count).isShown());
        alert.onBackPressed();
        // Back doesn't close the alert, and taps on the page behind start no screen.
        assertTrue(alert.isShowing());
        assertNull(tap(main, R.id.user_phone_number));
        alert.findViewById(R.id.alert_button).performClick();
        assertFalse(alert.isShowing());
        // The alert's button closes it and starts SettingActivity from the mine page.
        SettingActivity setting = start(shadowOf(main).getNextStartedActivity());
        // The replaced token is refused (code 19), and the app logs out all the same.
        submit(setting, R.id.btn_logout);
        assertTrue(setting.isFinishing());
        assertFalse(App.isUserLogin(setting));
        assertNull(App.getUser(setting));
    }
}
