package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK (not served): there is no Xiaomi push service on this machine,
 * so registering asks nobody and no register result follows.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
