/*
 * Sends log messages to Android's Log and splits long messages into separate chunks.
 */
package com.zallarix.video.xlog.printer;

import android.util.Log;

public class AndroidLogPrinter implements LogPrinter {
    @Override
    public void println(int level, String tag, String message) {
        // Messages longer than 4063 chars are split. A 9000-char message prints as ranges 0–4063,
        // 4063–8126 and 8126–9000, each on its own log line.
        int LOGL = 4063;
        if (message.length() > LOGL) {
            int length = message.length();
            for (int start = 0,end = LOGL; start < length; start = end, end = Math.min(end + LOGL, length)) {
                printLine(level, tag, message.substring(start, end));
            }
        } else {
            printLine(level, tag, message);
        }

    }

    /**
     * Package-private single-line output, called once per chunk.
     */
    void printLine(int level, String tag, String message) {
        Log.println(level, tag, message);
    }
}
