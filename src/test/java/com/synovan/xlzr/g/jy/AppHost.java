package com.synovan.xlzr.g.jy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.tencent.smtt.sdk.WebView;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jdserver.JDServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device's and the page's part for the app under Robolectric: starts the JD server stand-in, creates
 * MainActivity, sends the page's messages to the `native` bridge and records every nativeCallback that the app loads.
 */
public class AppHost implements Closeable {
    public static final String ANDROID_ID = "9774d56d682e549c";

    public final JDServer server;
    public final List<String> callbacks = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    public MainActivity activity;
    private ActivityController<MainActivity> controller;
    private String lastUrl;
    private int toastsSeen = ShadowToast.shownToastCount();

    public AppHost() throws IOException {
        server = new JDServer();
        server.useAsProxy();
        setAndroidId();
    }

    /** Gives the device an Android id, as a phone has one. */
    public static void setAndroidId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        // a phone answers Settings.System's android_id from Settings.Secure; Robolectric keeps the two apart
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Answers the app's permission request as the system does, if one was made; true when it was. */
    public boolean answerPermission(boolean grant) {
        if (shadowOf(activity).getLastRequestedPermission() == null) {
            return false;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        activity.onRequestPermissionsResult(10171, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        settle();
        return true;
    }

    public WebView webView() {
        return activity.findViewById(R.id.wv_task);
    }

    /** The system WebView that X5 wraps when it has no core of its own. */
    public android.webkit.WebView systemWebView() {
        return (android.webkit.WebView) webView().getView();
    }

    public String loadedUrl() {
        return shadowOf(systemWebView()).getLastLoadedUrl();
    }

    /** The page's native.sendMessage(json). */
    public void send(String json) throws Exception {
        Object bridge = shadowOf(systemWebView()).getJavascriptInterface("native");
        Method sendMessage = bridge.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(bridge, json);
        settle();
    }

    public void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Runs the main looper task by task until no HTTP call is running and nothing is due, at most 20 s. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            record();
            while (!looper.isIdle()) {
                looper.runOneTask();
                record();
            }
            if (!httpRunning() && looper.isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The messages logged so far that start with prefix. */
    public static List<String> logs(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private void record() {
        String url = activity == null || webView() == null ? null : loadedUrl();
        if (url != null && url != lastUrl && url.startsWith("javascript:nativeCallback(")) {
            callbacks.add(url);
        }
        lastUrl = url;
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
    }

    private static boolean httpRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("HttpUtils".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
