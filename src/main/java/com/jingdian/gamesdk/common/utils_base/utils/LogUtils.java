/*
 * Writes debug-level log lines, either under the caller's tag or under the fixed JDSDK tag.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "JDSDK";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
