package com.zallarix.video.util;

/**
 * Where Log2 sends the video library's log lines (VideoLogger).
 */
public interface LogSink {
    void warnThrowable(String subTag, Throwable e);

    void warn(String subTag, String str);

    void error(String subTag, String str);

    void debug(String subTag, String str);

    void info(String subTag, String str);
}
