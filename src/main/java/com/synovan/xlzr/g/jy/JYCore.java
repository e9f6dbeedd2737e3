/*
 * Drives UCGameSdk for the same page-driven flow. jyInit sets the SDK up in portrait with the
 * integer game id from JYGameId meta-data. jyLogin and exit forward to the SDK with null params,
 * and submitRoleInfo passes role fields through. jyPay is reached from JDCore.createOrder: it
 * fetches a payment sign from the server, then opens SDK payment with matching values. It needs
 * accountid and access_token saved in SPUtils by JDCore's login path, and it reports failures to
 * the page through JDCore.invokeJavaScript with action 3.
 */
package com.synovan.xlzr.g.jy;

import android.app.Activity;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.synovan.xlzr.g.jy.entity.PayEntity;
import com.synovan.xlzr.g.jy.entity.RoleEntity;
import com.jingdian.gamesdk.common.utils_base.cache.SPUtils;
import com.jingdian.gamesdk.common.utils_base.net.HttpUtils;
import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;
import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JYCore {
    private static JYCore instance;

    /**
     * The same synchronized lazily created singleton as JDCore.
     */
    public static synchronized JYCore getInstance() {
        if (instance == null) {
            instance = new JYCore();
        }
        return instance;
    }

    /**
     * 九游初始化
     * @param activity
     */
    public void jyInit(Activity activity) {
        try {
            String gameid = ParameterUtils.getMetaData(activity, "JYGameId");

            ParamInfo gameParamInfo = new ParamInfo();
            // The meta-data value must parse as an integer. Only AliLackActivityException is
            // caught here, so a missing or non-numeric id makes parseInt throw out of this method.
            gameParamInfo.setGameId(Integer.parseInt(gameid));
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("gameParams", gameParamInfo);
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
            LogUtils.d("JDSDK", "九游初始化");
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

    }

    /**
     * 九游登录
     * @param activity
     */
    public void jyLogin(final Activity activity, final WebView webView) {
        try {
            // Login is started with null params; its outcome is not handled in this method.
            UCGameSdk.defaultSdk().login(activity,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 九游支付
     *
     * @param mActivity
     * @param payEntity
     * @param order_no
     */
    public void jyPay(final Activity mActivity, final PayEntity payEntity, String order_no, final WebView
            webView) {
        // Same conversion as JDCore.createOrder: money 600 gives 6.0. The text "6.0" is used both
        // in the sign request and in the SDK params, because String.valueOf and amount + "" give
        // the same text.
        final double amount = payEntity.getMoney() / 100.0;
        LogUtils.d("JDSDK", "cp传入的支付支付金额：" + amount + "元");

        // accountid was saved by JDCore.checkLogin and access_token by JDCore.fxLogin.
        String accountid = SPUtils.getInstance(mActivity).getString("accountid");
        String access_token = SPUtils.getInstance(mActivity).getString("access_token");
        String jyGameId = ParameterUtils.getMetaData(mActivity, "JYGameId");
        StringBuilder str = new StringBuilder();
        String url = "";

        try {
            // The sign request carries callbackInfo (the product name), a fixed notifyUrl, amount,
            // cpOrderId, accountId, access_token and the JYGameId value, each URL-encoded.
            str.append("http://api.game-sdk.example/index.php?r=order/payLinkforUcNew&").append("callbackInfo=").append(URLEncoder.encode(payEntity.getProductName(), "utf-8"))
                    .append("&notifyUrl=").append(URLEncoder.encode("http://api.game-sdk.example/notifys/ucnotify.php", "utf-8"))
                    .append("&amount=").append(URLEncoder.encode(String.valueOf(amount), "utf-8"))
                    .append("&cpOrderId=").append(URLEncoder.encode(order_no, "utf-8"))
                    .append("&accountId=").append(URLEncoder.encode(accountid, "utf-8"))
                    .append("&access_token=").append(URLEncoder.encode(access_token, "utf-8"))
                    .append("&game_id=").append(URLEncoder.encode(jyGameId, "utf-8"));

            url = str.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // the url carries the access token, so it is not logged
        LogUtils.d("JDSDK", "订单签名请求");
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                try {
                    // A null result, a non-1 code and malformed JSON all send the same
                    // order-verification failure to the page.
                    if(result == null){
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "订单校验失败！");
                        map.put("action", 3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }else {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // On code 1 the result field is itself the sign string, not a nested
                            // object.
                            String sign = jsonObject.getString("result");
                            SDKParams sdkParams = new SDKParams();
                            // The same callbackInfo, notifyUrl, amount, cpOrderId and accountId
                            // sent for signing are passed here unencoded, together with signType
                            // MD5 and the returned sign.
                            sdkParams.put("callbackInfo", payEntity.getProductName());
                            sdkParams.put("notifyUrl", "http://api.game-sdk.example/notifys/ucnotify.php");
                            sdkParams.put("amount", amount + "");
                            sdkParams.put("cpOrderId", order_no);

                            sdkParams.put("accountId", accountid);
                            sdkParams.put("signType", "MD5");
                            sdkParams.put("sign", sign);

                            try {
                                // Only an exception from pay is reported here. A payment that
                                // starts normally sends nothing to the page from this method.
                                UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
                                LogUtils.d("JDSDK", "9游支付参数：" + sdkParams.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Map<String, Object> map = new HashMap<>();
                                map.put("code", 0);
                                map.put("msg", "支付失败！");
                                map.put("action", 3);
                                JDCore.getInstance().invokeJavaScript(webView, map);
                            }
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("msg", "订单校验失败！");
                            map.put("action", 3);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "订单校验失败！");
                    map.put("action", 3);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * 上传角色信息
     *
     * @param activity
     * @param roleEntity
     */
    public void submitRoleInfo(Activity activity, RoleEntity roleEntity, WebView
            webView) {

        // RoleEntity fields map to the SDK's keys. RoleID becomes roleId, the create time becomes
        // roleCTime, and ServerID and ServerName become zoneId and zoneName.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleEntity.getRoleID());
        sdkParams.put("roleName", roleEntity.getRoleName());
        sdkParams.put("roleLevel", roleEntity.getRoleLevel());
        sdkParams.put("roleCTime", roleEntity.getRoleCreateTime());
        sdkParams.put("zoneId", roleEntity.getServerID());
        sdkParams.put("zoneName", roleEntity.getServerName());

        try {
            // Unlike JDCore.submitRoleInfo, no server request or route choice happens here, and
            // the role's event is not read.
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 退出方法
     *
     * @param activity
     */
    public void exit(Activity activity) {
        try {
            // Exit is requested with null params; any exception is printed and not rethrown.
            UCGameSdk.defaultSdk().exit(activity,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
