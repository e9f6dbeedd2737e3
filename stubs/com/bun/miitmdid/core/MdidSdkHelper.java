// Stand-in for the MSA OAID SDK (a device-identifier service): calls back at once with an OAID made once for the process.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();

    public static void InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        listener.onIdentifiers(true, new IIdentifierListener.Identifiers(OAID));
    }
}
