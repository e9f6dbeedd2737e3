/*
 * Drives MainActivity through AppHost against the local JD server and checks each kind of page
 * message: the permission start, init (code 1), login (code 2), pay (code 3), role report (code
 * 4), unknown codes and the back key. Each test gets a fresh host, sends JSON through the native
 * bridge, then checks the nativeCallback URLs, toasts, logs and preferences the app leaves behind.
 */
package com.synovan.xlzr.g.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.synovan.xlzr.g.jy.AppHost.logs;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.UCGameSdk;

import com.jingdian.gamesdk.common.utils_base.cache.SPUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * A pay message for 600 in money, which PayEntity reads as fen. The tests send it both with
     * and without a prior login.
     */
    private static final String PAY = "{\"code\":3,\"data\":{\"serverName\":\"S1\",\"money\":600,\"gorder\":\"G1\","
            + "\"roleName\":\"hero\",\"productDesc\":\"gems\",\"notifyUrl\":\"http://game.example/notify\","
            + "\"extension\":\"x\",\"productName\":\"gems\"}}";

    private AppHost host;

    /**
     * Each test gets a new AppHost, which starts its own server, routes the app's HTTP through it
     * and sets the Android id before any activity exists.
     */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    /**
     * Resets the exit-canceled flag on the shared default UC SDK, which backKeyExitsThroughUc
     * sets, so the flag cannot leak into a later test.
     */
    @After
    public void tearDown() {
        host.close();
        UCGameSdk.defaultSdk().setExitCanceled(false);
    }

    /**
     * Granting the permission before start means the activity finds it already held and loads the
     * game page without asking.
     */
    private void startGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host.start();
    }

    private String lastCallback() {
        return host.callbacks.get(host.callbacks.size() - 1);
    }

    /**
     * Returns the installed package's meta-data bundle. Tests edit it in place to change what the
     * app reads through ParameterUtils.getMetaData.
     */
    private static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void mainScreenLoadsGameUrlWithBridgeWhenPermissionHeld() {
        startGranted();
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        // With the permission held, no request is made, and the game URL ends with the id,
        // deviceId and sdkType query.
        assertTrue(host.loadedUrl().endsWith("&jdGameId=1001&packageId=2001&deviceId=" + AppHost.ANDROID_ID + "&sdkType=android"));
        assertNotNull(shadowOf(host.systemWebView()).getJavascriptInterface("native"));
        assertEquals(1, logs("游戏url：").size());

        // A link under the game's own path is loaded in the WebView. Any other link leaves the
        // WebView on its last page and starts an outside activity with that URL as its data.
        WebViewClient client = shadowOf(host.systemWebView()).getWebViewClient();
        client.shouldOverrideUrlLoading(host.systemWebView(), "https://cdn.h5game.example/aiwan/next.html");
        assertEquals("https://cdn.h5game.example/aiwan/next.html", host.loadedUrl());
        client.shouldOverrideUrlLoading(host.systemWebView(), "https://other.example/page");
        assertEquals("https://cdn.h5game.example/aiwan/next.html", host.loadedUrl());
        assertEquals("https://other.example/page", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionRequestGrantedSetsUpScreenOnceRefusedShowsToast() throws Exception {
        host.start();
        // Without the permission, the activity asks with request code 10171 and loads nothing
        // until the answer arrives; a grant then loads the page with the device id.
        assertEquals(10171, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertNull(host.loadedUrl());
        assertTrue(host.answerPermission(true));
        assertTrue(host.loadedUrl().contains("deviceId=" + AppHost.ANDROID_ID));
        assertEquals(1, logs("游戏url：").size());

        // Denying the permission before a second host starts makes that host ask again. Refusing
        // shows the refusal toast and leaves the page unloaded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        try (AppHost refused = new AppHost()) {
            refused.start();
            assertTrue(refused.answerPermission(false));
            assertEquals("权限已被用户拒绝", refused.toasts.get(0));
            assertNull(refused.loadedUrl());
        }
    }

    @Test
    public void jdInitAnswersOnceAndShowsWebView() throws Exception {
        startGranted();
        // Init answers with code 1 and action 1, shows the WebView and hides the loading layout. A
        // repeated init gets no second callback.
        host.send("{\"code\":1}");
        assertEquals(1, host.callbacks.size());
        assertTrue(lastCallback().contains("\"code\":1") && lastCallback().contains("\"action\":1"));
        assertEquals(View.VISIBLE, host.webView().getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.loding_layout).getVisibility());
        host.send("{\"code\":1}");
        assertEquals(1, host.callbacks.size());
    }

    @Test
    public void jdInitFailures() throws Exception {
        startGranted();
        // With the server stopped, init still answers, with code 0 and the init-failure message.
        host.server.stop();
        host.send("{\"code\":1}");
        assertTrue(lastCallback().contains("初始化失败") && lastCallback().contains("\"code\":0"));

        // After JDAppId is removed, a new host's init answers with the parameter-error message.
        metaData().remove("JDAppId");
        try (AppHost noMetaData = new AppHost()) {
            noMetaData.start();
            noMetaData.send("{\"code\":1}");
            assertTrue(noMetaData.callbacks.get(0).contains("参数错误！"));
        }
    }

    @Test
    public void loginEndsInAccessToken() throws Exception {
        startGranted();
        // A login stores access_token and accountid in the preferences and answers under action 2
        // carrying the same token, so the stored token and the sent token must match.
        host.send("{\"code\":2}");
        String token = SPUtils.getInstance(host.activity).getString("access_token");
        assertFalse(token.isEmpty());
        assertFalse(SPUtils.getInstance(host.activity).getString("accountid").isEmpty());
        assertTrue(lastCallback().contains("\"action\":2") && lastCallback().contains("\"access_token\":\"" + token + "\""));
    }

    @Test
    public void loginFailuresAnswerCode0() throws Exception {
        startGranted();
        // A JYGameId of "0" fails the login, which answers code 0 under action 1 rather than
        // action 2.
        metaData().putString("JYGameId", "0");
        host.send("{\"code\":2}");
        assertTrue(lastCallback().contains("\"action\":1") && lastCallback().contains("\"code\":0"));

        metaData().putInt("JYGameId", 1234567);
        // With a numeric game id but an empty JDAppId, the login fails under action 2, and the
        // first toast is "missing parameter".
        metaData().putString("JDAppId", "");
        host.send("{\"code\":2}");
        assertTrue(lastCallback().contains("登录失败") && lastCallback().contains("\"action\":2") && lastCallback().contains("\"code\":0"));
        assertEquals("missing parameter", host.toasts.get(0));

        // With the server stopped, the login must still produce exactly one more callback.
        int answered = host.callbacks.size();
        host.server.stop();
        host.send("{\"code\":2}");
        assertEquals(answered + 1, host.callbacks.size());
        assertTrue(lastCallback().contains("登录失败") && lastCallback().contains("\"action\":2"));
    }

    @Test
    public void payReachesUcCashierAndEndsInOrderCheck() throws Exception {
        startGranted();
        host.send("{\"code\":2}");
        String token = SPUtils.getInstance(host.activity).getString("access_token");
        // Log lines written before the pay are skipped; none of the lines written during the pay
        // may contain the access token.
        int logged = ShadowLog.getLogs().size();
        host.send(PAY);
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size())) {
            assertFalse(item.msg, item.msg.contains(token));
        }
        // The order number from the create-order reply must reappear as cpOrderId in the UC pay
        // parameters, and those parameters must also carry a 32-hex-digit sign.
        Matcher order = Pattern.compile("\"order_no\":\"(\\w+)\"").matcher(logs("创建订单服务器返回：").get(0));
        assertTrue(order.find());
        String ucPay = logs("9游支付参数：").get(0);
        assertTrue(ucPay, ucPay.contains("cpOrderId=" + order.group(1)) && ucPay.matches(".*sign=[0-9a-f]{32}.*"));
        // Until setPaying(true) is called, the pay ends with the cancel message under action 3.
        // After it, the pay ends with success and code 1.
        assertTrue(lastCallback().contains("取消支付！") && lastCallback().contains("\"action\":3"));

        host.server.setPaying(true);
        host.send(PAY);
        assertTrue(lastCallback().contains("支付成功！") && lastCallback().contains("\"code\":1"));
    }

    @Test
    public void payFailures() throws Exception {
        startGranted();
        // Without a login, order creation fails and is answered under action 3, and the UC pay
        // parameters are never logged. With the server stopped, only a toast is checked.
        host.send(PAY);
        assertTrue(lastCallback().contains("创建订单失败！") && lastCallback().contains("\"action\":3"));
        assertTrue(logs("9游支付参数：").isEmpty());

        host.server.stop();
        host.send(PAY);
        assertEquals("创建订单服失败!", host.toasts.get(0));
    }

    @Test
    public void roleReportGoesToUcAndSignedToJd() throws Exception {
        startGranted();
        host.send("{\"code\":2}");
        // Event 3 goes to UC's submitRoleData with the role fields and to the JD server on the
        // levelup route, and the server's reply carries code 1.
        host.send("{\"code\":4,\"data\":{\"event\":3,\"roleID\":\"r1\",\"serverID\":\"s1\",\"serverName\":\"S1\","
                + "\"roleName\":\"hero\",\"roleLevel\":\"12\",\"roleCreateTime\":\"1700000000\"}}");
        assertTrue(logs("submitRoleData").get(0).contains("roleId=r1, roleName=hero, roleLevel=12"));
        assertTrue(logs("角色信息上报url：").get(0).matches(".*route=levelup.*"));
        assertTrue(logs("角色信息服务器回调：").get(0).contains("\"code\":1"));
    }

    @Test
    public void otherCodesAndBadMessagesAreOnlyLogged() throws Exception {
        startGranted();
        // An unknown code is logged once under default, and a line that is not JSON adds no such
        // log; neither one gets a callback.
        host.send("{\"code\":9}");
        host.send("not json");
        assertEquals(1, logs("default：").size());
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void backKeyExitsThroughUc() {
        startGranted();
        // While UC reports the exit as cancelled, the back key logs the give-up message once and
        // the process stays alive. Once the flag is cleared, the back key kills the process.
        UCGameSdk.defaultSdk().setExitCanceled(true);
        host.back();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(1, logs("放弃退出").size());

        UCGameSdk.defaultSdk().setExitCanceled(false);
        host.back();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
