/*
 * Runs HttpApi requests against an in-process HttpServer on a loopback port and checks both what
 * went over the wire and how the reply was parsed. The server handler, serve, records the method,
 * raw query and body of each request. It answers two paths with fixed JSON and every other path
 * with 500. The test class is itself the ApiCallback: onSuccess and onFailure set done, success,
 * result and flag, and await polls done while draining the Robolectric main looper so the
 * callbacks can run. startServer must run first, because it points the static App.serverAddress at
 * the new port.
 */
package com.misanix.xiamen.findcouponsnet;

import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Requests through HttpApi and BaseApi to a local server, and the parsed replies. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest implements BaseApi.ApiCallback {
    /**
     * serve writes these on the server's thread, and the callbacks write the rest. The tests read
     * them only after await has seen done.
     */
    private HttpServer server;
    private String method, query, body;
    private boolean done, success;
    private Object result;
    /**
     * Starts at -1 so that a requestFlag of 0 from a callback can be told apart from no callback
     * at all.
     */
    private int flag = -1;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        // App.serverAddress is static, so every request HttpApi builds during the test goes here.
        // The trailing slash lets the API paths append directly.
        App.serverAddress = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // stop(0) returns at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        method = ex.getRequestMethod();
        query = ex.getRequestURI().getRawQuery();
        // The "\\A" delimiter makes the whole stream a single token. An empty body has no token at
        // all, which is why hasNext guards the read and falls back to "".
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        body = in.hasNext() ? in.next() : "";
        String path = ex.getRequestURI().getPath(), json;
        // Matching with endsWith accepts any path prefix that HttpApi puts before the API name.
        if (path.endsWith("api/user/getInfo")) {
            json = "{\"code\":0,\"data\":{\"id\":5,\"accessToken\":\"tok\",\"vipType\":2}}";
        } else if (path.endsWith("api/adSet/getDayPopupAdSet_new")) {
            // Data comes back only when the form body carries an "a=" field. A request without it
            // gets code 19, which is still HTTP 200.
            json = body.contains("a=") ? "{\"code\":0,\"data\":[{\"commodityId\":\"g1\",\"discountPrice\":9.9}]}"
                    : "{\"code\":19,\"message\":\"login first\"}";
        } else {
            // Any other path (logout, for one) gets status 500 with length -1, meaning no body, so
            // HttpApi has to report onFailure.
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] bytes = json.getBytes("UTF-8");
        // The content length must be the number of UTF-8 bytes, not the number of characters, so
        // the JSON is encoded before the header is sent.
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Override
    public void onSuccess(ApiEnum api, Object result, int requestFlag) {
        // success is set only here, so tests can check it to tell which callback ran.
        done = success = true;
        this.result = result;
        flag = requestFlag;
    }

    @Override
    public void onFailure(ApiEnum api, String errMsg, int requestFlag) {
        done = true;
        flag = requestFlag;
    }

    private void await() throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // that callbacks posted there get delivered.
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no callback", done);
    }

    @Test
    public void getSendsQueryAndParsesBean() throws Exception {
        HttpApi.getUserInfo(this, 5, "tok");
        await();
        assertEquals("GET", method);
        // The raw query is passed as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(query, query.contains("a=5") && query.contains("t=tok"));
        assertTrue(BaseApi.isSuccessResult(result));
        UserBean user = (UserBean) ((ReturnBean<?>) result).getData();
        assertEquals(5, user.getId());
        assertEquals(2, user.getVipType());
    }

    @Test
    public void postSendsFormAndEchoesFlag() throws Exception {
        HttpApi.getDialogGoods(this, 5, 7);
        await();
        assertEquals("POST", method);
        // The body is exactly "a=5". The 7 is never sent; it only comes back as requestFlag.
        assertEquals("a=5", body);
        assertEquals(7, flag);
        ArrayList<?> list = (ArrayList<?>) ((ReturnBean<?>) result).getData();
        assertEquals(9.9, ((MainDataBean) list.get(0)).getDiscountPrice(), 0);
    }

    @Test
    public void guestSendsNoIdAndGetsServerFailure() throws Exception {
        // User id 0 leaves the body empty, so serve answers with code 19.
        HttpApi.getDialogGoods(this, 0, 3);
        await();
        assertEquals("", body);
        // A code-19 reply still arrives through onSuccess. Only isSuccessResult tells the
        // server-level failure apart.
        assertTrue(success);
        assertFalse(BaseApi.isSuccessResult(result));
        assertEquals(19, ((ReturnBean<?>) result).getCode());
        assertEquals("login first", ((ReturnBean<?>) result).getMessage());
        assertEquals(3, flag);
    }

    @Test
    public void httpErrorGoesToOnFailure() throws Exception {
        HttpApi.logout(this, 5, "tok");
        await();
        assertFalse(success);
        // 0 rather than -1 shows that onFailure ran and passed logout's requestFlag through.
        assertEquals(0, flag);
    }
}
