/*
 * Builds a lowercase, 32-hex-digit MD5 signature over a parameter map and an app key.
 */
package com.synovan.xlzr.g.jy.utils;

import android.text.TextUtils;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.Map;
import java.util.TreeMap;

public class JDSignUtils {

    /**
     * 参数按key升序，去掉空值和sign，key=value用&连接，再拼上&和appKey的MD5，整体取MD5
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order and leaves the caller's map
        // unchanged. A null key would make the TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (TextUtils.isEmpty(entry.getValue()) || "sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // This suffix is appended even when every pair was skipped, so an empty map signs "&"
        // followed by the MD5 of the app key.
        sb.append("&").append(DigestUtils.md5Hex(appKey));
        return DigestUtils.md5Hex(sb.toString());
    }
}
