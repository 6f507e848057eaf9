package com.zallarix.video.util;

import android.util.Log;

/**
 * The video library's log: lines go to the sink set with setLogger, or to logcat until one is
 * set.
 */
public final class Log2 {
    private static volatile LogSink sink;

    private Log2() {
    }

    public static void setLogger(LogSink logger) {
        sink = logger;
    }

    public static void debug(String tag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    /** An exception logged as information, for failures the caller recovers from. */
    public static void info(String tag, Throwable e) {
        info(tag, Log.getStackTraceString(e));
    }

    public static void warn(String tag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        LogSink s = sink;
        if (s != null) {
            s.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void logThrowable(String tag, Throwable e) {
        LogSink s = sink;
        if (s != null) {
            s.warnThrowable(tag, e);
        } else {
            Log.w(tag, e);
        }
    }
}
