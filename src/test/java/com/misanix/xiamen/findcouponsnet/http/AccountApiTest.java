package com.misanix.xiamen.findcouponsnet.http;

import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.bean.VerifyCodeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    private interface Request {
        void send(BaseApi.ApiCallback cb);
    }

    /** Sends one request and waits for its reply on the main looper; null when it failed in transport. */
    private static ReturnBean<?> call(Request request) throws InterruptedException {
        final Object[] reply = new Object[1];
        final boolean[] done = new boolean[1];
        request.send(new BaseApi.ApiCallback() {
            @Override
            public void onSuccess(ApiEnum api, Object result, int requestFlag) {
                reply[0] = result;
                done[0] = true;
            }

            @Override
            public void onFailure(ApiEnum api, String errMsg, int requestFlag) {
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no reply", done[0]);
        return (ReturnBean<?>) reply[0];
    }

    private static UserBean register(final String phone, final String password) throws InterruptedException {
        ReturnBean<?> code = call(cb -> HttpApi.getVerifyCode(cb, phone, "device-1"));
        final String verifyCode = ((VerifyCodeBean) code.getData()).getVerifyCode();
        ReturnBean<?> rb = call(cb -> HttpApi.register(cb, phone, verifyCode, "INVITE", password, "device-1"));
        assertEquals(rb.getMessage(), BaseApi.SUCCESS_CODE, rb.getCode());
        return (UserBean) rb.getData();
    }

    @Test
    public void registerWithVerifyCodeThenLoginThenUserInfo() throws InterruptedException {
        UserBean registered = register("13800000001", "secret");
        assertEquals("13800000001", registered.getPhoneNumber());

        ReturnBean<?> login = call(cb -> HttpApi.login(cb, "13800000001", "secret", "device-1"));
        assertEquals(BaseApi.SUCCESS_CODE, login.getCode());
        final UserBean user = (UserBean) login.getData();
        assertEquals(registered.getId(), user.getId());

        ReturnBean<?> info = call(cb -> HttpApi.getUserInfo(cb, user.getId(), user.getAccessToken()));
        assertEquals(BaseApi.SUCCESS_CODE, info.getCode());
        assertEquals("13800000001", ((UserBean) info.getData()).getPhoneNumber());
        // The login replaced the token the registration gave: that one now answers "logged in elsewhere".
        ReturnBean<?> old = call(cb -> HttpApi.getUserInfo(cb, user.getId(), registered.getAccessToken()));
        assertEquals(19, old.getCode());
    }

    @Test
    public void registerNeedsTheIssuedCode() throws InterruptedException {
        call(cb -> HttpApi.getVerifyCode(cb, "13800000002", "device-1"));
        ReturnBean<?> rb = call(cb -> HttpApi.register(cb, "13800000002", "wrong", "INVITE", "secret", "device-1"));
        assertNotEquals(BaseApi.SUCCESS_CODE, rb.getCode());
        assertEquals("验证码错误", rb.getMessage());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws InterruptedException {
        register("13800000003", "secret");
        ReturnBean<?> rb = call(cb -> HttpApi.login(cb, "13800000003", "guess", "device-1"));
        assertNotEquals(BaseApi.SUCCESS_CODE, rb.getCode());
        assertEquals("密码错误", rb.getMessage());
    }

    @Test
    public void guestLoginKeepsOneGuestPerDevice() throws InterruptedException {
        UserBean first = (UserBean) call(cb -> HttpApi.loginAsGuest(cb, "device-9", "test")).getData();
        UserBean again = (UserBean) call(cb -> HttpApi.loginAsGuest(cb, "device-9", "test")).getData();
        UserBean other = (UserBean) call(cb -> HttpApi.loginAsGuest(cb, "device-10", "test")).getData();
        assertNotNull(first.getAccessToken());
        assertEquals(first.getId(), again.getId());
        assertNotEquals(first.getId(), other.getId());
        ReturnBean<?> info = call(cb -> HttpApi.getUserInfo(cb, again.getId(), again.getAccessToken()));
        assertEquals(BaseApi.SUCCESS_CODE, info.getCode());
    }
}
