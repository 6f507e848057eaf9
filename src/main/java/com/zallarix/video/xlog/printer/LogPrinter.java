package com.zallarix.video.xlog.printer;

/**
 * Where Logger sends each message: level (android.util.Log priority), tag and text.
 */
public interface LogPrinter {
    void println(int level, String tag, String message);
}
