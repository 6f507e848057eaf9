package com.zallarix.video.xlog.formatter.stack;

/**
 * Turns a stack trace into log text.
 */
public interface StackTraceFormatterBase {
    String format(StackTraceElement[] stackTraces);
}
