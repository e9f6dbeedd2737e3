/*
 * Shows toast messages. showShort is show with Toast.LENGTH_SHORT, and every call creates and
 * shows a new toast.
 */
package com.jingdian.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
