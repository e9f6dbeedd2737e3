/*
 * Connects a page in an X5 WebView to the distribution server. Each request method reads app
 * meta-data and builds a GET URL, which HttpUtils.doGetAsyn sends. Results mostly return to the
 * page through invokeJavaScript as a JSON object with code (1 success, 0 failure), msg and action
 * (1 init, 2 login, 3 order or payment). checkLogin trades a session id for an accountid and then
 * calls fxLogin, which saves access_token in SPUtils. createOrder, fxCheckPay and submitRoleInfo
 * read that saved token back, so a login has to complete first. createOrder hands a created
 * order_no on to JYCore.jyPay.
 */
package com.synovan.xlzr.g.jy;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.synovan.xlzr.g.jy.entity.PayEntity;
import com.synovan.xlzr.g.jy.entity.RoleEntity;
import com.synovan.xlzr.g.jy.utils.JDSignUtils;
import com.synovan.xlzr.g.jy.utils.Utils;
import com.jingdian.gamesdk.common.utils_base.cache.SPUtils;
import com.jingdian.gamesdk.common.utils_base.net.HttpUtils;
import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;
import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jingdian.gamesdk.common.utils_base.utils.T;
import com.tencent.smtt.sdk.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JDCore {
    /**
     * Created on first use by getInstance. The HTTP callbacks also go through getInstance, so
     * every path shares this one object.
     */
    private static JDCore instance;

    /**
     * Synchronized, so two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized JDCore getInstance() {
        if (instance == null) {
            instance = new JDCore();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void jdInit(final Activity activity, final WebView webView) {
        // Both ids are manifest meta-data. If either is absent, the page gets an action 1 failure
        // with a parameter-error message and no request is sent.
        final String jdappid = ParameterUtils.getMetaData(activity, "JDAppId");
        final String jdchannelid = ParameterUtils.getMetaData(activity, "JDChannelId");
        //校验appid和channelid
        if (jdappid == null || jdchannelid == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("code", 0);
            map.put("action", 1);
            map.put("msg", "参数错误！");
            JDCore.getInstance().invokeJavaScript(webView, map);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("game_id", jdappid);
            params.put("package_id", jdchannelid);
            // The same device id from Utils is sent under both idfa and identif.
            params.put("idfa",
                    Utils.getInstance().getDeviceId(activity));
            params.put("identif", Utils.getInstance().getDeviceId(activity));
            // The setting request carries game_id, package_id and the device id. Only the
            // response's code field is used; nothing else from the reply is read or stored.
            String jd_initurl = "http://api.game-sdk.example/index.php?r=game/setting" + HttpUtils.paramsConvertUrl(params);
            LogUtils.d("JDSDK", "初始化url：" + jd_initurl);
            // The reply arrives in this callback. Every branch, including a parse error, ends by
            // sending an action 1 object to the page.
            HttpUtils.doGetAsyn(activity, jd_initurl, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        // A null result means the request itself failed. The page gets the same
                        // action 1 failure as a non-1 code or unreadable JSON.
                        if (result == null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("action", 1);
                            map.put("msg", "初始化失败");
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        } else {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // Only code 1 counts as success. A missing code field makes getInt
                            // throw JSONException, which falls through to the failure branch
                            // below.
                            if (code == 1) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("code", 1);
                                map.put("action", 1);
                                map.put("msg", "初始化成功！");
                                JDCore.getInstance().invokeJavaScript(webView, map);
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                map.put("code", 0);
                                map.put("action", 1);
                                map.put("msg", "初始化失败");
                                JDCore.getInstance().invokeJavaScript(webView, map);
                            }
                        }
                    } catch (JSONException e) {
                        // The JSON error is printed, and the page still receives an explicit
                        // failure so it is not left waiting.
                        e.printStackTrace();
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("action", 1);
                        map.put("msg", "初始化失败");
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                }
            });
        }
    }

    /**
     * 聚合登录
     *
     * @param mActivity
     */
    public void checkLogin(final Activity mActivity, final String sessionId, final
    WebView webView) {
        // JYGameId, not JDAppId, identifies the game to this user-lookup route, which is fixed to
        // type=UC.
        final String jygameid = ParameterUtils.getMetaData(mActivity, "JYGameId");
        String checkloginurl = null;
        try {
            // The session id is URL-encoded because it is placed straight into the query. The game
            // id is appended as read.
            checkloginurl = "http://api.game-sdk.example/index.php?r=user/getuserforandroid&type=UC" + "&gameid=" + jygameid + "&sid=" + URLEncoder.encode(sessionId,
                    "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The full lookup URL, including the session id, is written to the error log.
        Log.e("JDSDK", "url:" + checkloginurl);
        HttpUtils.doGetAsyn(mActivity, checkloginurl, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Log.d("JDSDK", "result：" + result);
                // Null means the request failed: the page gets an action 2 failure and the method
                // returns without parsing.
                if (result == null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "登录失败");
                    map.put("action", 2);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String username = null;
                    // On code 1, result.accountid is saved for JYCore.jyPay and turned into
                    // fixed-pattern credentials. For example, accountid 12345 gives username
                    // uc12345 and password hodo12345ucgame. fxLogin then sends these with
                    // auto_register=true.
                    if (code == 1) {
                        String accountid = jsonObject.getJSONObject("result").getString("accountid");
                        SPUtils.getInstance(mActivity).put("accountid", accountid);
                        username = "uc" + accountid;
                        String psw = "hodo" + accountid + "ucgame";
                        fxLogin(mActivity, username, psw, webView);
                    } else {
                        // Any other code forwards the server's message field to the page as msg.
                        String message = jsonObject.getString("message");
                        Log.d("JDSDK", "校验错误：" + message);
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", message);
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (JSONException e) {
                    // Reached on malformed JSON or a missing result, accountid or message field.
                    // The page gets a generic action 2 login failure.
                    e.printStackTrace();
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "登录失败");
                    map.put("action", 2);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * 分销登录
     *
     * @param mActivity
     */
    private void fxLogin(final Activity mActivity, String account, String password, final
    WebView webView) {
        // 执行登录.
        String jd_gameid = ParameterUtils.getMetaData(mActivity, "JDAppId");
        // The Authorize query is built from the credentials made in checkLogin, the two meta-data
        // ids, and the device id sent as imei. Each value is URL-encoded.
        String jd_channelid = ParameterUtils.getMetaData(mActivity, "JDChannelId");
        String login_url = null;
        try {
            StringBuilder login_url_temp = new StringBuilder();
            login_url_temp.append("http://api.game-sdk.example/index.php?r=auth/Authorize");
            login_url_temp.append("&username=").append(URLEncoder.encode(account, "utf-8"));
            login_url_temp.append("&password=").append(URLEncoder.encode(password, "utf-8"));
            login_url_temp.append("&game_id=").append(URLEncoder.encode(jd_gameid, "utf-8"));
            login_url_temp.append("&package_id=").append(URLEncoder.encode(jd_channelid,
                    "utf-8"));
            login_url_temp.append("&auto_register=true");
            login_url_temp.append("&imei=").append(URLEncoder.encode
                    (Utils.getInstance().getDeviceId(mActivity), "utf-8"));
            login_url = login_url_temp.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the login url carries the password, so it is not logged
        LogUtils.d("JDSDK", "登录请求");
        // This is the second step of login. Its callback is where the page finally learns whether
        // login succeeded.
        HttpUtils.doGetAsyn(mActivity, login_url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // the response carries the access token, so only its presence is logged
                LogUtils.d("JDSDK", "登录请求结果" + (result != null));
                try {
                    if (result == null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "登录失败");
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    } else {
                        // A null result gives an action 2 failure. Otherwise only code 1 from the
                        // parsed reply counts as a successful login.
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // On code 1, both access_token and gameuserkey are read from result, and
                        // both are passed to the page.
                        if (code == 1) {
                            String access_token = json.getJSONObject("result").getString
                                    ("access_token");
                            String gameuserkey = json.getJSONObject("result").getString
                                    ("gameuserkey");
                            // Only access_token is persisted. createOrder, fxCheckPay,
                            // submitRoleInfo and JYCore.jyPay all read it back from SPUtils under
                            // this key.
                            SPUtils.getInstance(mActivity).put("access_token", access_token);

                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 1);
                            map.put("msg", "登录成功！");
                            map.put("action", 2);
                            map.put("access_token", access_token);
                            map.put("gameuserkey", gameuserkey);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        } else {
                            // A rejected login shows the server's message as a short toast and
                            // sends a generic action 2 failure to the page.
                            T.showShort(mActivity, json.getString("message"));
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("msg", "登录失败");
                            map.put("action", 2);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including malformed JSON, is only printed, and the page
                    // receives no callback for it.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 分销创建订单
     *
     * @param activity
     * @param payEntity
     */
    public void createOrder(final Activity activity, final PayEntity payEntity, final WebView
            webView) {
        // Uses the token saved by fxLogin, so this is meant to run only after a completed login.
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        String game_id = ParameterUtils.getMetaData(activity, "JDAppId");
        String package_id = ParameterUtils.getMetaData(activity, "JDChannelId");
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("Server", URLEncoder.encode(payEntity.getServerName(), "utf-8"));
            // Money is divided by 100.0 to give a decimal amount: 600 becomes 6.0 and 1 becomes
            // 0.01.
            double amount = payEntity.getMoney() / 100.0;
            LogUtils.d("JDSDK", "cp传入的支付支付金额：" + amount + "元");
            // Amount goes in as a Double without encoding, while each text field is URL-encoded
            // before paramsConvertUrl joins the map.
            params.put("Amount", amount);
            params.put("Code", URLEncoder.encode(payEntity.getGorder(), "utf-8"));
            params.put("Player", URLEncoder.encode(payEntity.getRoleName(), "utf-8"));
            params.put("Description", URLEncoder.encode(payEntity.getProductDesc(), "utf-8"));
            params.put("NotifyUrl", URLEncoder.encode(payEntity.getNotifyUrl(), "utf-8"));
            // Player and Name both carry the role name.
            params.put("Name", URLEncoder.encode(payEntity.getRoleName(), "utf-8"));
            params.put("access_token", URLEncoder.encode(access_token, "utf-8"));
            params.put("game_id", URLEncoder.encode(game_id, "utf-8"));
            params.put("package_id", URLEncoder.encode(package_id, "utf-8"));
            params.put("EXT", URLEncoder.encode(payEntity.getExtension(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String order_url = "http://api.game-sdk.example/index.php?r=order/orderCreate" + HttpUtils.paramsConvertUrl(params);
        // the url carries the access token, so it is not logged
        LogUtils.d("JDSDK", "创建订单请求");
        // The order is created on the server first, and payment only starts once an order number
        // comes back.
        HttpUtils.doGetAsyn(activity, order_url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result only shows a long toast; the page receives no action 3 callback in
                // that case.
                if (result == null) {
                    T.show(activity, "创建订单服失败!", Toast.LENGTH_LONG);
                } else {
                    LogUtils.d("JDSDK", "创建订单服务器返回：" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // On code 1 the server's order_no goes to JYCore.jyPay, which fetches a
                        // sign and opens payment. Any later page callback for this order comes
                        // from jyPay.
                        if (code == 1) {
                            String order_no = jsonObject.getJSONObject("result").getString
                                    ("order_no");
                            JYCore.getInstance().jyPay(activity, payEntity, order_no, webView);
                        } else {
                            // A non-1 code and malformed JSON both tell the page creating the
                            // order failed, with action 3.
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("msg", "创建订单失败！");
                            map.put("action", 3);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "创建订单失败！");
                        map.put("action", 3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                }
            }
        });
    }

    /**
     * 分销检查订单
     *
     * @param activity
     * @param cpOrderId
     */
    public void fxCheckPay(final Activity activity, final String cpOrderId, final WebView
            webView) {
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        String game_id = ParameterUtils.getMetaData(activity, "JDAppId");
        String package_id = ParameterUtils.getMetaData(activity, "JDChannelId");
        Map<String, Object> params = new HashMap<>();
        // The given id is sent as order_no. Unlike createOrder, these values are not URL-encoded
        // before paramsConvertUrl.
        params.put("order_no", cpOrderId);
        params.put("access_token", access_token);
        params.put("game_id", game_id);
        params.put("package_id", package_id);
        String url = "http://api.game-sdk.example/index.php?r=order/check" + HttpUtils.paramsConvertUrl(params);
        // the url carries the access token, so it is not logged
        LogUtils.d("fxCheckPay");
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                // The raw server reply is logged before it is handled.
                LogUtils.d("onRequestComplete: " + result);
                if (result == null) {
                    // A null result only shows a long toast, with no page callback.
                    T.show(activity, "检查订单异常!", Toast.LENGTH_LONG);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // The status code maps three ways, all with action 3. Code 0 is reported
                        // as a cancelled payment, 1 as a successful one. Any other value forwards
                        // the server's message as the failure text.
                        if (code == 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("msg", "取消支付！");
                            map.put("action", 3);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        } else if (code == 1) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 1);
                            map.put("msg", "支付成功！");
                            map.put("action", 3);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        } else {
                            LogUtils.d("JDSDK", "支付失败:" + jsonObject.getString("message"));
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("msg", jsonObject.getString("message"));
                            map.put("action", 3);
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed, so the page receives no callback for it.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void submitRoleInfo(final Activity activity, RoleEntity roleEntity, final WebView
            webView) {
        String route = "";
        // Events 1 to 4 select the route create, login, levelup or rename. Any other event leaves
        // route empty, and the report is still signed and sent.
        switch (roleEntity.getEvent()) {
            case 1:
                LogUtils.d("JDSDK", "角色创建信息上报参数：" + roleEntity.toString());
                route = "create";
                break;
            case 2:
                LogUtils.d("JDSDK", "角色信息登录上报参数：" + roleEntity.toString());
                route = "login";
                break;
            case 3:
                LogUtils.d("JDSDK", "角色信息升级上报参数：" + roleEntity.toString());
                route = "levelup";
                break;
            case 4:
                LogUtils.d("JDSDK", "角色信息修改上报参数：" + roleEntity.toString());
                route = "rename";
                break;
        }
        // Role reports also depend on the token saved at login.
        String access_token = SPUtils.getInstance(activity).getString("access_token");

        Map<String, String> params = new HashMap<>();
        // Values are URL-encoded before signing, so the sign is computed over the encoded forms.
        try {
            params.put("access_token", URLEncoder.encode(access_token, "utf-8"));
            params.put("route", URLEncoder.encode(route, "utf-8"));
            params.put("player_id", URLEncoder.encode(roleEntity.getRoleID(), "utf-8"));
            params.put("server_id", URLEncoder.encode(roleEntity.getServerID(), "utf-8"));
            params.put("server_name", URLEncoder.encode(roleEntity.getServerName(), "utf-8"));
            params.put("player_name", URLEncoder.encode(roleEntity.getRoleName(), "utf-8"));
            params.put("player_level", URLEncoder.encode(roleEntity.getRoleLevel(), "utf-8"));
            params.put("device_id", URLEncoder.encode
                    (Utils.getInstance().getDeviceId(activity), "utf-8"));
            // The sign covers the eight values already in the map, because sign itself is added
            // only afterwards. A field put in after this line would not be part of the signature.
            String sign = JDSignUtils.getVivoSign(params, "YOUR_APP_KEY");
            LogUtils.d("JDSDK", "上报签名：" + sign);
            params.put("sign", sign);
            // The String-valued map is joined with paramsConvertUrlStr, not the Object-map
            // paramsConvertUrl used by the other requests.
            String fu_role_info_url = "http://api.game-sdk.example/index.php?r=pay/upGradeGameRoles" + HttpUtils.paramsConvertUrlStr
                    (params);
            LogUtils.d("JDSDK", "角色信息上报url：" + fu_role_info_url);
            // The server's reply is only logged; role reports never send anything to the page.
            HttpUtils.doGetAsyn(activity, fu_role_info_url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    LogUtils.d("JDSDK", "角色信息服务器回调：" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every page-bound result passes through here. The map is turned into a JSONObject and written
     * into the script as an object literal. A map of code 1, action 1 and a msg becomes a call to
     * nativeCallback with {"code":1,"action":1,"msg":...}, so the page has to define a global
     * nativeCallback function.
     */
    public void invokeJavaScript(final WebView webView, Map map) {
        final JSONObject json = new JSONObject(map);
        LogUtils.d("JDSDK", "返回给JS的数据：" + json);

        // post queues the load on the WebView's UI thread, so this method can be called from any
        // of the HTTP callbacks above, whatever thread they run on.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:nativeCallback(" + json + ")");
            }
        });
    }
}
