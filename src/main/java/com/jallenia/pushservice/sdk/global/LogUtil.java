/*
 * Logs a message at error level under a fixed tag only when PushSettings.CUSTOM is true; otherwise
 * it does nothing.
 */
package com.jallenia.pushservice.sdk.global;

import android.util.Log;

public class LogUtil {
    private static String TAG = "com.jallenia.pushservice.sdk.global.LogUtil";
    public static void printLog(String msg)
    {
        if (PushSettings.CUSTOM)
        {
            Log.e(TAG, msg);
        }
    }
}
