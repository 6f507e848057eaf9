package com.zallarix.video.util;

/**
 * The video library's log calls, handed to the LogSink set by setLogger; until one is set they go
 * to the Android log under the sub-tag.
 */
public class Log2 {
    private static volatile LogSink sink;

    public static void setLogger(LogSink logger) {
        sink = logger;
    }

    public static void debug(String subTag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.debug(subTag, msg);
        } else {
            android.util.Log.d(subTag, msg);
        }
    }

    public static void info(String subTag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.info(subTag, msg);
        } else {
            android.util.Log.i(subTag, msg);
        }
    }

    public static void warn(String subTag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.warn(subTag, msg);
        } else {
            android.util.Log.w(subTag, msg);
        }
    }

    public static void error(String subTag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.error(subTag, msg);
        } else {
            android.util.Log.e(subTag, msg);
        }
    }

    public static void logThrowable(String subTag, Throwable e) {
        LogSink s = sink;
        if (s != null) {
            s.warnThrowable(subTag, e);
        } else {
            android.util.Log.w(subTag, e);
        }
    }
}
