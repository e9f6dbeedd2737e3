/*
 * Stores and reads string values in the app's private preferences file named by FILE_NAME. Each
 * getInstance call builds a new wrapper over that same file, and a key that was never stored reads
 * back as an empty string.
 */
package com.jingdian.gamesdk.common.utils_base.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final String FILE_NAME = "jd_sdk";

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }
}
