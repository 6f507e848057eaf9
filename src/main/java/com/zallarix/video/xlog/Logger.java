package com.zallarix.video.xlog;

import android.util.Log;

import com.zallarix.video.xlog.formatter.stack.StackTraceFormatter;
import com.zallarix.video.xlog.internal.LogConstants;
import com.zallarix.video.xlog.printer.LogPrinter;

/**
 * The video library's log: each message at or above the configured level goes to every printer
 * given to init, under the configured tag. Nothing is logged before init.
 */
public class Logger {
    private static LogConfiguration configuration;
    private static LogPrinter[] printers = new LogPrinter[0];

    public static void init(LogConfiguration config, LogPrinter... logPrinters) {
        configuration = config;
        printers = logPrinters;
    }

    public static void debug(String msg) {
        println(Log.DEBUG, msg);
    }

    public static void info(String msg) {
        println(Log.INFO, msg);
    }

    public static void warn(String msg) {
        println(Log.WARN, msg);
    }

    public static void error(String msg) {
        println(Log.ERROR, msg);
    }

    /** A warning with the throwable and its stack trace, under a sub-tag. */
    public static void logThrowable(String subTag, Throwable throwable) {
        println(Log.WARN, "[" + subTag + "] " + throwable + LogConstants.LINE_SEPARATOR
                + new StackTraceFormatter().format(throwable.getStackTrace()));
    }

    private static void println(int level, String msg) {
        LogConfiguration config = configuration;
        if (config == null || level < config.logLevel) {
            return;
        }
        for (LogPrinter printer : printers) {
            printer.println(level, config.tag, msg);
        }
    }
}
