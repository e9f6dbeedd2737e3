/*
 * Collects device identifiers: IMEI, OAID and Android ID. A lazily created singleton holds the
 * methods, while the OAID lives in a static field filled asynchronously by the reflective listener
 * in initOaid. getDeviceId picks the first usable identifier, with "unknown" marking a missing
 * value.
 */
package com.synovan.xlzr.g.jy.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.jingdian.gamesdk.common.utils_base.utils.ContextUtils;
import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Utils {

    private static Utils instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * Stays null until the listener set up in initOaid has run.
     */
    private static String oaid;


    // 通过反射初始化MdidSdk，在回调中取得OAID
    public void initOaid(Context mContext) {
        try {
            // Classes are loaded by name, so no compile-time dependency is needed; if they are
            // absent, the exception is printed and oaid stays null.
            Class listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                    // Every call on the proxy, whatever the method, reads getOAID from its second
                    // argument.
                    oaid = (String) objects[1].getClass().getMethod("getOAID").invoke(objects[1]);
                    LogUtils.d("JDSDK", "oaid：" + oaid);
                    return null;
                }
            });
            Class helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            helperClass.getMethod("InitSdk", Context.class, boolean.class, listenerClass).invoke(null, mContext, true, proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOaid() {
        return oaid;
    }

    public String getDeviceId(Context context) {
        String deviceId;
        String imei = getIMEI(context);
        // Precedence is IMEI, then OAID, then Android ID. Example: without phone permission and
        // before the OAID arrives, this returns the Android ID, or "unknown" if that is empty too.
        if (!imei.equals("unknown")) {
            deviceId = imei;
        } else if (getOaid() != null && !getOaid().equals("unknown")) {
            deviceId = getOaid();
        } else {
            deviceId = getAndroidId(context);
        }
        return deviceId;
    }

    /**
     * 获得设备的IMEI（deviceId）
     */
    public String getIMEI(Context context) {
        String imei = null;
        if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            imei = (String) ContextUtils.invokeTelephonyManagerMethod("getDeviceId", context);
        }
        // An all-zero value such as "000000000000000" counts as missing, just like null or empty.
        if (TextUtils.isEmpty(imei) || isZero(imei)) {
            imei = "unknown";
        }
        return imei;
    }

    /**
     * 获得设备的AndroidId
     */
    public String getAndroidId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "unknown";
        }
        return androidId;
    }

    private boolean checkPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean isZero(String value) {
        // Returns true only when every character is '0'. An empty string would also return true,
        // but getIMEI checks for emptiness first.
        for (int i = 0, len = value.length(); i < len; i++) {
            if (value.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }
}
