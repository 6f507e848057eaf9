package com.zallarix.video.xlog.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a file log line as "yyyy-MM-dd HH:mm:ss.SSS L/tag: message".
 */
public class LogFormatter {
    private static final String LEVELS = "??VDIWEA";

    public CharSequence format(int level, String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        char letter = level >= 0 && level < LEVELS.length() ? LEVELS.charAt(level) : '?';
        return time + " " + letter + "/" + tag + ": " + message;
    }
}
