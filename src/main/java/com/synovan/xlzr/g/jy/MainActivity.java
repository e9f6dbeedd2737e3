/*
 * Hosts an H5 game in a WebView and bridges it to two native SDK wrappers, JDCore and JYCore. Once
 * READ_PHONE_STATE is granted, initView builds the game URL, loads it, exposes a "native"
 * JavaScript object and registers a UCGameSdk event receiver. The page drives the flow by sending
 * JSON commands through native.sendMessage. The SDK answers through annotated event methods, which
 * either call on into the wrappers or push result maps back into the page through
 * JDCore.invokeJavaScript. The receiver is unregistered in onDestroy, and the back key starts the
 * exit flow, whose outcome arrives as event 15 or 16.
 */
package com.synovan.xlzr.g.jy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.uc.gamesdk.UCGameSdk;

import com.google.gson.Gson;
import com.synovan.xlzr.g.jy.entity.PayEntity;
import com.synovan.xlzr.g.jy.entity.RoleEntity;
import com.synovan.xlzr.g.jy.utils.Utils;
import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;
import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jingdian.gamesdk.common.utils_ui.ToastUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private WebView wvTask;
    private LinearLayout lodingLayout;
    /**
     * Base game URL. It ends with "&" so initView can append its query parameters directly, and
     * its host decides which links stay inside the WebView.
     */
    private String url = "https://cdn.h5game.example/aiwan/index_h5_jd.html?awChannelCode=50090&awGameCode=249&awVer=2.0&productCode=YOUR_PRODUCT_CODE&channelCode=4739&";
    private String sdkType = "android";
    private SDKEventReceiver eventReceiver;
    /**
     * Guards code 1 so the page's init request starts JDCore.jdInit and reveals the WebView only
     * once per activity instance, even if the page sends it again.
     */
    private boolean jdInitPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView runs only once the permission is held; otherwise setup waits for
        // onRequestPermissionsResult with request code 10171.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 10171);
        } else {
            initView();
        }
    }

    /**
     * Sets up the WebView, the JavaScript bridge and the event receiver; it is reached once,
     * either from onCreate or after the permission is granted.
     */
    private void initView() {
        wvTask = findViewById(R.id.wv_task);
        lodingLayout = findViewById(R.id.loding_layout);
        wvTask.getSettings().setJavaScriptEnabled(true);
        wvTask.getSettings().setDomStorageEnabled(true);
        wvTask.getSettings().setSupportZoom(true);
        wvTask.getSettings().setBuiltInZoomControls(true);
        wvTask.getSettings().setDisplayZoomControls(true);
        wvTask.getSettings().setBlockNetworkImage(false);//解决图片不显示
        wvTask.getSettings().setLoadsImagesAutomatically(true);
        wvTask.getSettings().setDefaultTextEncodingName("utf-8");

        String jdGameId = ParameterUtils.getMetaData(this, "JDAppId");
        String packageId = ParameterUtils.getMetaData(this, "JDChannelId");
        String deviceId = Utils.getInstance().getAndroidId(MainActivity.this);
        LogUtils.d("JDSDK", "获取到的DeviceId：" + deviceId);

        // Example: with JDAppId 123, JDChannelId 45 and Android ID abc, the base URL gets
        // jdGameId=123&packageId=45&deviceId=abc&sdkType=android appended. The deviceId here is
        // always the Android ID, not the result of Utils.getDeviceId.
        String realUrl = url + "jdGameId=" + jdGameId + "&packageId=" + packageId + "&deviceId=" + deviceId + "&sdkType=" + sdkType;
        LogUtils.d("JDSDK", "游戏url：" + realUrl);
        wvTask.loadUrl(realUrl);
        wvTask.setWebViewClient(new WebViewClient() {
            // Hosts are compared with the base URL: a link to another page on the game host is
            // loaded here, while a page on any other host goes to an outside app. Returning true
            // in both branches means the WebView never follows the link by itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有游戏站点的页面留在带 native 桥的 WebView 里，其他站点交给浏览器
                if (Uri.parse(MainActivity.this.url).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        addJavascriptInterface(wvTask);

        // 注册回调分发的接收器
        eventReceiver = new SDKEventReceiver() {
            // 初始化成功事件
            @Subscribe(event = 1)
            void onInitSucc() {
                LogUtils.d("JDSDK", "九游初始化成功");
                // Init success chains straight into login, whose outcome comes back as event 4 or
                // 5.
                JYCore.getInstance().jyLogin(MainActivity.this, wvTask);
            }

            // 初始化失败事件
            @Subscribe(event = 2)
            private void onInitFailed(String msg) {
                LogUtils.d("JDSDK", "九游初始化失败:" + msg);
                // Failure maps sent to the page use code 0, with action 1 marking init and action
                // 2 marking login.
                Map<String, Object> result = new HashMap<>();
                result.put("code", 0);
                result.put("action", 1);
                result.put("msg", msg);
                JDCore.getInstance().invokeJavaScript(wvTask, result);
            }

            // 登录成功事件
            @Subscribe(event = 4)
            private void onLoginSucc(String sid) {
                LogUtils.d("JDSDK", "九游登录成功,sid:" + sid);
                // The session id is handed on to JDCore.checkLogin along with the WebView; nothing
                // is sent to the page from this method.
                JDCore.getInstance().checkLogin(MainActivity.this, sid, wvTask);
            }

            // 登录失败事件
            @Subscribe(event = 5)
            private void onLoginFailed(String msg) {
                LogUtils.d("JDSDK", "九游登录失败:" + msg);
                Map<String, Object> result = new HashMap<>();
                result.put("code", 0);
                result.put("msg", msg);
                result.put("action", 2);
                JDCore.getInstance().invokeJavaScript(wvTask, result);
            }

            // 收银台界面关闭
            @Subscribe(event = 8)
            private void onPayUserExit(OrderInfo cpOrderInfo) {
                if (null != cpOrderInfo) {
                    LogUtils.d("JDSDK", "九游⽀付界⾯关闭: callback orderInfo = " + new StringBuilder()
                            .append(String.format("orderId:%s", cpOrderInfo.getOrderId()))
                            .append(String.format("orderAmount:%s", cpOrderInfo.getOrderAmount()))
                            .append(String.format("payWay:%s", cpOrderInfo.getPayWay()))
                            .append(String.format("payWayName:%s", cpOrderInfo.getPayWayName())));
                    // When the cashier closes with an order, its order id is passed to
                    // JDCore.fxCheckPay; a null order info skips the check.
                    JDCore.getInstance().fxCheckPay(MainActivity.this, cpOrderInfo.getOrderId(), wvTask);
                }
            }

            // 订单提交成功
            @Subscribe(event = 7)
            private void onCreateOrderSucc(OrderInfo cpOrderInfo) {
                // Only logged here; the page is not notified, since the log text says the server
                // callback decides whether payment succeeded.
                if (null != cpOrderInfo) {
                    LogUtils.d("JDSDK", "九游此处为订单⽣成回调，客户端⽆⽀付成功回调，" +
                            " 订单是否成功以服务端回调为准:callback orderInfo = " + new StringBuilder()
                            .append(String.format("orderId:%s", cpOrderInfo.getOrderId()))
                            .append(String.format("orderAmount:%s", cpOrderInfo.getOrderAmount()))
                            .append(String.format("payWay:%s", cpOrderInfo.getPayWay()))
                            .append(String.format("payWayName:%s", cpOrderInfo.getPayWayName())));
                }
            }

            // 退出游戏成功
            @Subscribe(event = 15)
            private void onExitSucc() {
                LogUtils.d("JDSDK", "SDK退出");
                // 退出时结束进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Subscribe(event = 16)
            private void onExitCanceled() {
                LogUtils.d("JDSDK", "放弃退出，继续游戏");
            }

        };
        // 注册接收器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    /**
     * Exposes an object named "native" to the page, which calls native.sendMessage with a JSON
     * string such as {"code":3,"data":{...}}.
     */
    public void addJavascriptInterface(final WebView wvTask) {
        wvTask.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void sendMessage(String data) {
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                    // A missing or non-integer code, or data that is not JSON, throws
                    // JSONException, which is only printed; the page gets no reply.
                    int code = result.getInt("code");
                    switch (code) {
                        case 1:
                            // 调用JD初始化
                            if (jdInitPending) {
                                JDCore.getInstance().jdInit(MainActivity.this, MainActivity.this.wvTask);
                                // 初始化后，界面加载完成
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lodingLayout.setVisibility(View.GONE);
                                        MainActivity.this.wvTask.setVisibility(View.VISIBLE);
                                    }
                                });
                                // Cleared after posting the UI change, so a second code 1 does
                                // nothing.
                                jdInitPending = false;
                            }

                            break;
                        case 2:
                            LogUtils.d("JDSDK", "拉起登录！");
                            // Login starts with JYCore.jyInit; the login call itself is made from
                            // the init-success event.
                            JYCore.getInstance().jyInit(MainActivity.this);

                            break;
                        case 3:
                            // Code 3 needs a data object, whose JSON is re-read by Gson into
                            // PayEntity. A missing data key throws JSONException and no order is
                            // created.
                            PayEntity payEntity = new Gson().fromJson(result.getJSONObject("data").toString(), PayEntity.class);
                            // 调用JD创建订单
                            JDCore.getInstance().createOrder(MainActivity.this, payEntity, wvTask);

                            break;
                        case 4:
                            // Role data is reported to both wrappers in turn, JYCore first; a
                            // missing data key stops both reports.
                            RoleEntity roleEntity = new Gson().fromJson(result.getJSONObject("data").toString(), RoleEntity.class);
                            // 调用九游上报角色信息
                            JYCore.getInstance().submitRoleInfo(MainActivity.this, roleEntity, wvTask);
                            // 调用JD上报角色信息
                            JDCore.getInstance().submitRoleInfo(MainActivity.this, roleEntity, wvTask);

                            break;
                        default:
                            LogUtils.d("JDSDK", "default：" + result.toString());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, "native");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initView.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key starts the exit flow instead of running the default handling; the process
        // ends only if event 15 arrives, and event 16 leaves the game running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JYCore.getInstance().exit(this);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request from onCreate is handled here; a denial leaves the WebView unset and
        // only shows a toast.
        if (requestCode == 10171) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
            } else {
                ToastUtils.showToast(this, "权限已被用户拒绝");
            }
        }
    }
}
