package com.zallarix.statisticscollectorlib.util;

import android.util.Log;

/**
 * The statistics library's log, under the tag "Statistics".
 */
public class Logger2 {
    private static final String TAG = "Statistics";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String title, String msg) {
        Log.i(TAG, title + " " + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
