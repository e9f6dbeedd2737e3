/*
 * Reads a single value from the application's manifest meta-data bundle.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ParameterUtils {

    /**
     * 读取 application 的 meta-data，数字值也以字符串返回，没有时返回 null
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // String.valueOf turns non-string values into text, so an integer 1001 comes back as
            // "1001". A missing bundle and a missing key both give null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
