package com.zallarix.video.xlog.printer.file.limiter;

import java.io.File;

/**
 * Tells FilePrinter when the current log file is full and is to be moved aside.
 */
public interface LogFileLimiter {
    boolean shouldRollover(File file);
}
