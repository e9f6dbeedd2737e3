/*
 * Calls a public no-argument TelephonyManager method by name through reflection. A missing
 * service, a missing method or an exception thrown by the call all give null instead of
 * propagating.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.content.Context;

public class ContextUtils {

    /**
     * 反射调用 TelephonyManager 的无参方法，失败时返回 null
     */
    public static Object invokeTelephonyManagerMethod(String methodName, Context context) {
        try {
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getClass().getMethod(methodName).invoke(telephonyManager);
        } catch (Exception e) {
            return null;
        }
    }
}
