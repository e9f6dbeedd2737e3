/*
 * Unit checks for the shared helpers: the sign order, the query fragments, the async GET's null
 * result on the main thread, meta-data reading and the device-id fallback chain.
 */
package com.synovan.xlzr.g.jy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jingdian.gamesdk.common.utils_base.net.HttpUtils;
import com.jingdian.gamesdk.common.utils_base.utils.ParameterUtils;
import com.synovan.xlzr.g.jy.utils.JDSignUtils;
import com.synovan.xlzr.g.jy.utils.Utils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signSortsKeysSkipsEmptyValuesAndSignAndAppendsKeyMd5() {
        // Insertion puts sign and b first, so the expected "a=1&b=2&" prefix shows three rules at
        // once: the TreeMap sort, the skipped empty value and the dropped sign key.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", "old");
        params.put("b", "2");
        params.put("empty", "");
        params.put("a", "1");
        assertEquals(DigestUtils.md5Hex("a=1&b=2&" + DigestUtils.md5Hex("key")), JDSignUtils.getVivoSign(params, "key"));
    }

    @Test
    public void httpParamStringsAndFailedGetGivesNullOnMainThread() throws Exception {
        // A LinkedHashMap fixes the pair order so the expected string is exact, and the Integer
        // 1001 is written as its decimal text.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("game_id", 1001);
        params.put("package_id", "2001");
        assertEquals("&game_id=1001&package_id=2001", HttpUtils.paramsConvertUrl(params));
        assertEquals("&sign=abc", HttpUtils.paramsConvertUrlStr(Collections.singletonMap("sign", "abc")));

        final Map<String, Object> got = new HashMap<>();
        // Nothing is expected to listen on port 1 on localhost, so doGet takes its exception path
        // and the callback receives null.
        HttpUtils.doGetAsyn(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/index.php", new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                got.put("result", result);
                got.put("thread", Thread.currentThread());
            }
        });
        // The loop sleeps, then idles the main looper so the callback posted by the worker thread
        // can run; it gives up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(got.containsKey("result"));
        assertNull(got.get("result"));
        // Shows that the Handler delivered the result on the main thread, not on the HttpUtils
        // thread.
        assertSame(Looper.getMainLooper().getThread(), got.get("thread"));
    }

    @Test
    public void metaDataNumericStringAndAbsent() {
        Application app = RuntimeEnvironment.getApplication();
        // A non-numeric value comes back unchanged, while JDAppId from the manifest reads as
        // "1001".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("JDChannelId", "uc_2001");
        assertEquals("1001", ParameterUtils.getMetaData(app, "JDAppId"));
        assertEquals("uc_2001", ParameterUtils.getMetaData(app, "JDChannelId"));
        assertNull(ParameterUtils.getMetaData(app, "Absent"));
    }

    @Test
    public void deviceIdPrefersImeiThenOaidThenAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.setAndroidId();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the permission granted and an IMEI set, that IMEI is returned as the device id.
        shadowOf(telephony).setDeviceId("861234567890123");
        assertEquals("861234567890123", Utils.getInstance().getDeviceId(app));

        // Once this telephony id is set instead, getDeviceId is expected to return the OAID, which
        // must already exist.
        shadowOf(telephony).setDeviceId("000000000000000");
        String oaid = Utils.getInstance().getOaid();
        assertTrue(oaid != null && !oaid.isEmpty());
        assertEquals(oaid, Utils.getInstance().getDeviceId(app));

        // Clearing the static oaid field by reflection leaves the Android id as the next choice.
        Field field = Utils.class.getDeclaredField("oaid");
        field.setAccessible(true);
        field.set(null, null);
        assertEquals(AppHost.ANDROID_ID, Utils.getInstance().getDeviceId(app));

        // Clearing the System entry that AppHost.setAndroidId filled leaves no id at all, and the
        // result is the literal unknown.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("unknown", Utils.getInstance().getDeviceId(app));
    }
}
