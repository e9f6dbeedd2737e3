/*
 * Shows a short toast by passing the message straight to T.showShort.
 */
package com.jingdian.gamesdk.common.utils_ui;

import android.content.Context;

import com.jingdian.gamesdk.common.utils_base.utils.T;

public class ToastUtils {

    public static void showToast(Context context, String message) {
        T.showShort(context, message);
    }
}
