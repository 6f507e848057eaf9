package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stand-in for the Meizu (Flyme) push SDK (not served): there is no Flyme push service on this
 * machine, so nothing registers and there is no push id.
 */
public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
    }

    public static String getPushId(Context context) {
        return null;
    }
}
