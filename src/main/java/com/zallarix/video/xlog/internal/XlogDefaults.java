package com.zallarix.video.xlog.internal;

import com.zallarix.video.xlog.formatter.LogFormatter;
import com.zallarix.video.xlog.printer.file.limiter.LogFileLimiter;
import com.zallarix.video.xlog.printer.naming.FileNameGenerator;
import com.zallarix.video.xlog.printer.naming.FixedNameGenerator;

import java.io.File;

/**
 * What FilePrinter uses where its builder was given nothing: one file named "log", moved aside at
 * 1 MiB, and LogFormatter lines.
 */
public class XlogDefaults {
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    public static FileNameGenerator defaultNameGenerator() {
        return new FixedNameGenerator("log");
    }

    public static LogFileLimiter defaultFileLimiter() {
        return new LogFileLimiter() {
            @Override
            public boolean shouldRollover(File file) {
                return file.length() > MAX_FILE_SIZE;
            }
        };
    }

    public static LogFormatter defaultFormatter() {
        return new LogFormatter();
    }
}
