/*
 * Checks that starting the app under Robolectric initialises the X5 core once and obtains an OAID,
 * and that each is logged exactly once.
 */
package com.synovan.xlzr.g.jy;

import static com.synovan.xlzr.g.jy.AppHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synovan.xlzr.g.jy.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X5 initialises once a process, as on a phone: surefire gives each test class a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartInitsX5AndOaid() throws Exception {
        // The loop polls for up to 10 s and runs main-looper work on each pass, because the ready
        // message may be logged only after queued main-thread work runs.
        long end = System.currentTimeMillis() + 10000;
        while (logs(" x5內核初始化完成").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, logs(" x5內核初始化完成").size());
        assertNotNull(Utils.getInstance().getOaid());
        assertEquals(1, logs("oaid：" + Utils.getInstance().getOaid()).size());
    }
}
