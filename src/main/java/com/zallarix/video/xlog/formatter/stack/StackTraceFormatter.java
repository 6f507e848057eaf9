/*
 * Formats a stack trace as a tab-indented, tree-style list of frames, one frame per line.
 */
package com.zallarix.video.xlog.formatter.stack;

import com.zallarix.video.xlog.internal.LogConstants;

public class StackTraceFormatter implements StackTraceFormatterBase {
    @Override
    public String format(StackTraceElement[] stackTraces) {
        StringBuilder sb = new StringBuilder(256);
        // Returns null, not an empty string, for a null or empty array, so callers must handle
        // null.
        if (stackTraces == null || stackTraces.length == 0) {
            return null;
        } else if (stackTraces.length == 1) {
            // A single frame gets only the plain end marker.
            return ("\t─ ")
                    + stackTraces[0].toString();
        }

        int i = 0;
        for (int n = stackTraces.length; i < n; i++) {
            // Every frame except the last gets a branch marker and a line separator. The last gets
            // the closing marker and no trailing separator, so three frames give ├, ├, └.
            if (i != n - 1) {
                sb.append("\t├ ").append(stackTraces[i].toString()).append(LogConstants.LINE_SEPARATOR);
            } else {
                sb.append("\t└ ").append(stackTraces[i].toString());
            }
        }

        return sb.toString();
    }
}
