/*
 * Exercises HttpApi's account calls (verify code, register, login, guest login, user info) against
 * a StubServer. AppRun.call turns each callback-taking call into the ReturnBean it delivers. Each
 * test uses its own phone number or device id, and the server is started before and stopped after
 * every test. Failures are checked both by a code other than BaseApi.SUCCESS_CODE and by the
 * server's exact message.
 */
package com.misanix.xiamen.findcouponsnet.http;

import com.misanix.xiamen.findcouponsnet.AppRun;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Accounts through the app's own request path: HttpApi -> BaseApi -> the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start().useInApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerWithVerifyCodeThenLoginThenUserInfo() throws Exception {
        // AppRun.register gives the new UserBean; its access token is kept to show below that a
        // later login replaces it.
        UserBean registered = AppRun.register("13800000001", "secret", "INVITE");
        assertEquals("13800000001", registered.getPhoneNumber());

        ReturnBean<?> login = AppRun.call(cb -> HttpApi.login(cb, "13800000001", "secret", "device-1"));
        assertEquals(BaseApi.SUCCESS_CODE, login.getCode());
        final UserBean user = (UserBean) login.getData();
        // The login finds the account the registration made, matched by id.
        assertEquals(registered.getId(), user.getId());

        // User info is requested with the id and the token that the login gave.
        ReturnBean<?> info = AppRun.call(cb -> HttpApi.getUserInfo(cb, user.getId(), user.getAccessToken()));
        assertEquals(BaseApi.SUCCESS_CODE, info.getCode());
        assertEquals("13800000001", ((UserBean) info.getData()).getPhoneNumber());
        // The login replaced the token the registration gave: that one now answers "logged in elsewhere".
        ReturnBean<?> old = AppRun.call(cb -> HttpApi.getUserInfo(cb, user.getId(), registered.getAccessToken()));
        assertEquals(19, old.getCode());
    }

    @Test
    public void registerNeedsTheIssuedCode() throws Exception {
        // A code is issued first, so the failure below comes from the wrong code and not from no
        // code having been requested.
        AppRun.call(cb -> HttpApi.getVerifyCode(cb, "13800000002", "device-1"));
        ReturnBean<?> rb = AppRun.call(cb -> HttpApi.register(cb, "13800000002", "wrong", "INVITE", "secret", "device-1"));
        assertNotEquals(BaseApi.SUCCESS_CODE, rb.getCode());
        assertEquals("验证码错误", rb.getMessage());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws Exception {
        // The account exists, so the failure below is about the password and not about an unknown
        // phone number.
        AppRun.register("13800000003", "secret", "INVITE");
        ReturnBean<?> rb = AppRun.call(cb -> HttpApi.login(cb, "13800000003", "guess", "device-1"));
        assertNotEquals(BaseApi.SUCCESS_CODE, rb.getCode());
        assertEquals("密码错误", rb.getMessage());
    }

    @Test
    public void guestLoginKeepsOneGuestPerDevice() throws Exception {
        UserBean first = (UserBean) AppRun.call(cb -> HttpApi.loginAsGuest(cb, "device-9", "test")).getData();
        UserBean again = (UserBean) AppRun.call(cb -> HttpApi.loginAsGuest(cb, "device-9", "test")).getData();
        UserBean other = (UserBean) AppRun.call(cb -> HttpApi.loginAsGuest(cb, "device-10", "test")).getData();
        assertNotNull(first.getAccessToken());
        // A second guest login on device-9 gives the same user, while device-10 gets another.
        assertEquals(first.getId(), again.getId());
        assertNotEquals(first.getId(), other.getId());
        // The token from the repeated guest login is accepted for user info.
        ReturnBean<?> info = AppRun.call(cb -> HttpApi.getUserInfo(cb, again.getId(), again.getAccessToken()));
        assertEquals(BaseApi.SUCCESS_CODE, info.getCode());
    }
}
