/*
 * Issues GET and form-encoded POST requests through HttpURLConnection, with a 5 s connect timeout
 * and a 20 s read timeout, and reads the whole body as UTF-8. doGet and doPost never return null:
 * any exception yields "", and an opened connection is disconnected in finally. The async variants
 * start a new thread per call and invoke CallBack on that thread, so UI work must be handed to the
 * main thread by the caller.
 */
package com.cy.kindergarten.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Title: HttpUtils
 * @Package com.cy.kindergarten.util
 * @Description: 基于HttpURLConnection的网络请求工具，异步请求在子线程执行，结果通过CallBack返回（回调在子线程）
 */
public class HttpUtils {

    /**
     * Connect timeout in milliseconds.
     */
    private static final int TIMEOUT_IN_MILLIONS = 5000;
    /**
     * Read timeout in milliseconds, the longest wait between data arriving.
     */
    private static final int READ_TIMEOUT_IN_MILLIONS = 20000;

    /**
     * Called once per request, with the body text or "" on failure.
     */
    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步的Get请求，失败时回调空串
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        // Each call starts its own unpooled thread. There is no way to cancel the request, and the
        // callback is skipped when it is null.
        new Thread() {
            public void run() {
                String result = doGet(urlStr);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /**
     * 异步的Post请求，params形如 k1=v1&k2=v2 ，失败时回调空串
     */
    public static void doPostAsyn(final String urlStr, final String params, final CallBack callBack) throws Exception {
        // Same pattern as doGetAsyn but posting params. The thread itself throws nothing to the
        // caller.
        new Thread() {
            public void run() {
                String result = doPost(urlStr, params);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /**
     * Get请求，返回响应体；出错时返回空串，不会返回null
     */
    public static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setReadTimeout(READ_TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // readBody returns the error body for status 400 and above, so a non-empty result does
            // not by itself mean success.
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed URLs, timeouts and I/O errors all end here and become "".
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Post请求（application/x-www-form-urlencoded），返回响应体；出错时返回空串
     */
    public static String doPost(String url, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(READ_TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // A null param sends an empty body. The length comes from the encoded bytes, not the
            // char count: "a=中" is 3 chars but 5 bytes.
            byte[] body = (param == null ? "" : param).getBytes("UTF-8");
            // Fixed-length mode sends a Content-Length header and must be set before
            // getOutputStream is called.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.flush();
            out.close();
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // getErrorStream can return null when the server sent no error body, which the null check
        // turns into "".
        InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        is.close();
        // The whole body is buffered in memory before it is decoded, so multi-byte characters
        // split across reads stay intact.
        return baos.toString("UTF-8");
    }
}
