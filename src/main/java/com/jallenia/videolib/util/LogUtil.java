/*
 * Writes every message under one fixed log tag, putting the given tag in front of the message
 * text.
 */
package com.jallenia.videolib.util;

import android.util.Log;

public class LogUtil {

    public static void logInfo(String tag, String msg) {
        Log.i("acme_video", tag + ":" + msg);
    }

    public static void logInfoMessage(String msg) {
        Log.i("acme_video", msg);
    }

    public static void logError(String tag, String msg) {
        Log.e("acme_video", tag + ":" + msg);
    }

}
