package com.tencent.mars.xlog;

/**
 * Stand-in for the xlog set-up helper that ships with the Mars xlog build (not served): opens the
 * appender on a directory and file prefix at debug level and routes Log to it.
 */
public class XLogManager {
    public static void initXLog(boolean consoleOpen, String logDir, String namePrefix, String pubKey) {
        Xlog.open(true, Log.LEVEL_DEBUG, 0, logDir, logDir, namePrefix, pubKey);
        Xlog.setConsoleLogOpen(consoleOpen);
        Log.setLogImp(new Xlog());
    }
}
