package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Tencent Mars xlog's appender (not served; the real one needs libmarsxlog.so and
 * writes compressed, encrypted files): open names the log directory and file prefix, and every
 * line at or above the opened level is appended as plain text to
 * &lt;logDir&gt;/&lt;prefix&gt;_&lt;yyyyMMdd&gt;.xlog, the file the real appender would write.
 */
public class Xlog implements Log.LogImp {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private static String logDir;
    private static String namePrefix;
    private static int minLevel;
    private static boolean consoleOpen;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String nameprefix, String pubKey) {
        Xlog.logDir = logDir;
        Xlog.namePrefix = nameprefix;
        Xlog.minLevel = level;
        new File(logDir).mkdirs();
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleOpen = isOpen;
    }

    /** The file that lines written now go to, or null before open. */
    private static synchronized File currentLogFile() {
        if (logDir == null) {
            return null;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new File(logDir, namePrefix + "_" + day + ".xlog");
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (consoleOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + level, tag, String.valueOf(msg));
        }
        synchronized (Xlog.class) {
            File file = currentLogFile();
            if (file == null || level < minLevel) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            String line = "[" + LEVELS[level] + "][" + time + "][" + android.os.Process.myPid() + ", "
                    + Thread.currentThread().getId() + "][" + tag + "] " + msg + "\n";
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                out.write(line);
            } catch (IOException e) {
                android.util.Log.w("Xlog", "cannot write " + file + ": " + e.getMessage());
            }
        }
    }
}
