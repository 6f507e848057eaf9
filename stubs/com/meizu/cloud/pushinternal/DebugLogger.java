package com.meizu.cloud.pushinternal;

/**
 * Stand-in for the Meizu push SDK's logger (not served): writes to the Android log.
 */
public class DebugLogger {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
