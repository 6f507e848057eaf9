package com.zallarix.video.util;

/**
 * Where the video library's log lines go (Log2.setLogger); VideoLogger writes them to logcat or
 * to its log file.
 */
public interface LogSink {
    void debug(String subTag, String msg);

    void info(String subTag, String msg);

    void warn(String subTag, String msg);

    void error(String subTag, String msg);

    void warnThrowable(String subTag, Throwable e);
}
