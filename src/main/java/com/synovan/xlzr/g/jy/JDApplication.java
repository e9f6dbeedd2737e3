/*
 * Prepares process-wide services at start-up. It starts X5 web-engine setup through QbSdk with a
 * callback that only logs when the view core is ready, then initialises OAID support through
 * Utils.
 */
package com.synovan.xlzr.g.jy;

import android.app.Application;

import com.synovan.xlzr.g.jy.utils.Utils;
import com.jingdian.gamesdk.common.utils_base.utils.LogUtils;
import com.tencent.smtt.sdk.QbSdk;

public class JDApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
               LogUtils.d("JDSDK", " x5內核初始化完成");
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        // Setup finishes later through the callback; nothing waits on it, and onCoreInitFinished
        // does nothing.
        QbSdk.initX5Environment(getApplicationContext(), cb);

        //初始化OAID
        Utils.getInstance().initOaid(this);
    }
}
