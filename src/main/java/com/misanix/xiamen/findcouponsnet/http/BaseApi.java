/*
 * sendRequest hands each call to a shared pool of four daemon threads. There, request encodes the
 * parameters and opens an HttpURLConnection, writes a body for POST, and reads the whole reply as
 * UTF-8 text. Gson turns that text into the endpoint's TypeToken type. The result, or the
 * exception message, is posted to a Handler on the main looper, so callbacks always run there. Any
 * exception ends in onFailure: a network error, an HTTP error status or bad JSON. An empty reply
 * parses to null and still reaches onSuccess. The only things requests share are the Gson instance
 * and the thread pool.
 */
package com.misanix.xiamen.findcouponsnet.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the requests that HttpApi builds. Each request runs on a background thread, and its reply
 * is parsed with Gson into the ReturnBean type of its ApiEnum and handed back on the main thread.
 */
public class BaseApi {
    /**
     * The code of a successful reply. The server uses the same constant.
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * Used for URL encoding, the form body, the multipart text and decoding the reply.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * Milliseconds, set for both connecting and reading. A phase that gets no data for 15 s throws
     * SocketTimeoutException, which ends in onFailure.
     */
    private static final int TIMEOUT = 15000;

    /**
     * One Gson is shared by all pool threads; a Gson instance can be used from several threads at
     * once.
     */
    private static final Gson gson = new Gson();
    /**
     * Daemon threads, so waiting requests never keep the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // At most four requests run at once, and the rest wait in the pool's queue. Every
            // worker carries the same thread name.
            Thread thread = new Thread(r, "BaseApi");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Everything here is static, so instances are never needed; only subclasses and this package
     * can call the constructor.
     */
    protected BaseApi() {
    }

    /**
     * Both methods run on the main thread and get the requestFlag that was sent, unchanged.
     */
    public interface ApiCallback {
        /**
         * result is the parsed ReturnBean, whatever its code, or null when the reply was empty.
         */
        void onSuccess(ApiEnum api, Object result, int requestFlag);

        /**
         * The request could not be sent, or its reply was not a readable ReturnBean.
         */
        void onFailure(ApiEnum api, String errMsg, int requestFlag);
    }

    /**
     * True only for a ReturnBean carrying SUCCESS_CODE.
     */
    public static boolean isSuccessResult(Object result) {
        // instanceof makes null and any other type false without throwing.
        return result instanceof ReturnBean && ((ReturnBean<?>) result).getCode() == SUCCESS_CODE;
    }

    /**
     * GET sends the parameters as the query string, POST as a form body, or as multipart/form-data
     * when a value is a File, which then goes as a file part. Null values are left out.
     */
    protected static void sendRequest(final ApiEnum api, final Map<String, Object> params, final ApiCallback cb, final int requestFlag) {
        // Created on the calling thread but bound to the main looper, so callers on any thread get
        // their answer on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call and the Gson parse both run on the pool thread. The
                    // TypeToken's full generic type makes data become the endpoint's bean rather
                    // than a plain map.
                    final Object result = gson.fromJson(request(api, params), api.getTypeToken().getType());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(api, result, requestFlag);
                        }
                    });
                } catch (final Exception e) {
                    // Catches every Exception, including Gson parse errors and IOExceptions, so a
                    // bad reply is reported, not thrown. e.getMessage() may be null.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onFailure(api, e.getMessage(), requestFlag);
                        }
                    });
                }
            }
        });
    }

    private static String request(ApiEnum api, Map<String, Object> params) throws IOException {
        // Any method other than POST is sent as GET.
        boolean isPost = api.getMethod() == HttpRequest.HttpMethod.POST;
        boolean hasFile = false;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are skipped here and in writeMultipart alike, so an absent parameter is
            // never sent as the text "null".
            if (entry.getValue() == null) {
                continue;
            }
            // A single File anywhere switches the whole POST to multipart; for GET this flag has
            // no effect.
            hasFile |= entry.getValue() instanceof File;
            // Keys and values are URL-encoded as UTF-8, so q = "a b&c" becomes q=a+b%26c, and "&"
            // goes only between pairs.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), CHARSET))
                    .append('=').append(URLEncoder.encode(entry.getValue().toString(), CHARSET));
        }
        String url = api.getUrl();
        if (!isPost && form.length() > 0) {
            url += "?" + form;
        }
        // openConnection does not connect yet; the timeouts and method set below must come before
        // getOutputStream or getInputStream.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(isPost ? "POST" : "GET");
            if (isPost) {
                // Must be set before getOutputStream, which throws otherwise.
                conn.setDoOutput(true);
                if (hasFile) {
                    // The boundary must not appear in the body. The current time in milliseconds
                    // makes it differ from one request to the next.
                    String boundary = "----BaseApi" + System.currentTimeMillis();
                    // The header is set before the output stream opens, since headers can't change
                    // once writing starts.
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    writeMultipart(conn.getOutputStream(), params, boundary);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                    OutputStream out = conn.getOutputStream();
                    // The same encoded text that a GET would put in the URL becomes the body.
                    out.write(form.toString().getBytes(CHARSET));
                    out.close();
                }
            }
            // getInputStream waits for the reply and throws IOException for status 400 or above,
            // so error replies end in onFailure. readAll closes the stream.
            return new String(readAll(conn.getInputStream()), CHARSET);
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            conn.disconnect();
        }
    }

    /**
     * Each non-null entry becomes one part, opened by "--" plus the boundary, in the map's
     * iteration order. A file part adds a filename and an octet-stream type, a text part carries
     * only the value, and every part ends with CRLF before the closing delimiter.
     */
    private static void writeMultipart(OutputStream out, Map<String, Object> params, String boundary) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // CRLF ends each header line, and a blank line separates the headers from the content.
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
            if (value instanceof File) {
                head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes(CHARSET));
                // The whole file is read into memory before it is written, so a large file costs
                // its full size in heap. readAll closes the file stream.
                out.write(readAll(new FileInputStream((File) value)));
            } else {
                // Non-file values go as their toString() text, without the URL encoding the plain
                // form uses.
                out.write((head + "\r\n\r\n" + value).getBytes(CHARSET));
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        // The closing delimiter has two trailing dashes, and closing out ends the request body.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.close();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            // read returns -1 only at the end of the stream; each chunk of up to 8192 bytes is
            // copied in turn.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            // The stream is closed in finally, so a read error still releases it.
            in.close();
        }
        return bytes.toByteArray();
    }
}
