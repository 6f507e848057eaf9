/*
 * Supplies one fixed log file name whatever the level and time. It reports that the name never
 * changes, so FilePrinter asks for it only when it has no current name.
 */
package com.zallarix.video.xlog.printer.naming;

public class FixedNameGenerator implements FileNameGenerator {

    private final String fileName;

    public FixedNameGenerator(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean isChangeable() {
        return false;
    }

    @Override
    public String getFileName(int level, long timeMillis) {
        return fileName;
    }
}
