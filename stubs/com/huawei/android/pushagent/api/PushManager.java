package com.huawei.android.pushagent.api;

import android.content.Context;

/**
 * Stand-in for the legacy Huawei push SDK (not served): there is no Huawei push service on this
 * machine, so no token is handed out.
 */
public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
