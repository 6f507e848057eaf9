package com.zallarix.video.xlog.printer.naming;

/**
 * Names FilePrinter's log file; a changeable generator is asked again for each message.
 */
public interface FileNameGenerator {
    boolean isChangeable();

    String getFileName(int level, long timeMillis);
}
