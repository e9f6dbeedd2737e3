/*
 * Runs HTTP GET requests off the main thread and turns parameter maps into query text. doGetAsyn
 * starts a thread named HttpUtils, which the test host looks for by that name, and calls doGet
 * there. It then posts the body, or null, back to the main looper, so the callback runs on the
 * main thread. paramsConvertUrl builds text meant to follow a query that has already begun.
 */
package com.jingdian.gamesdk.common.utils_base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    private static final int TIMEOUT = 10000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 在子线程GET，结果（失败或非200时为null）在主线程交给回调
     */
    public static void doGetAsyn(Context context, final String urlStr, final CallBack callBack) {
        // The handler is bound to the main looper, so results reach the main thread even when
        // doGetAsyn is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doGet(urlStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onRequestComplete(result);
                    }
                });
            }
        }, "HttpUtils").start();
    }

    private static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200, including other 2xx codes, gives null, the same value a
            // network failure gives, so callers cannot tell the two apart.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 每个参数拼成 &key=value，接在 ?r=... 之后
     */
    public static String paramsConvertUrl(Map<String, Object> params) {
        // An empty map gives an empty string. Each value is written with its String form and is
        // not URL-encoded; for example, {game_id=1001, package_id=2001} gives
        // &game_id=1001&package_id=2001.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The pairs are copied into a HashMap, so they come out in HashMap iteration order rather than
     * the caller's order.
     */
    public static String paramsConvertUrlStr(Map<String, String> params) {
        return paramsConvertUrl(new HashMap<String, Object>(params));
    }
}
