/*
 * Central logging for the recorder: each method prefixes the message with a tag and sends it
 * either to Android's Log under logTag or to XLog. The debugEnabled flag picks the target.
 * initLogger sets up XLog with console and file output only when debugEnabled is false, so it must
 * run first, and the flag must be set before it, for file logging to work. It then writes a banner
 * with version and device details.
 */
package com.zallarix.record.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.DefaultFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecorderLogger {
  public static String logTag = "VideoRecoder";
  //路径为 外部存储根目录/dymediasdk/recordlib
  private final static String logDir =
      Environment.getExternalStorageDirectory().getAbsolutePath() + "/dymediasdk"+"/recordlib";

  /**
   * true sends logs only to logcat through android.util.Log, and false routes them through XLog.
   */
  public static boolean debugEnabled;

  public static void initLogger(String version, String logAbsoluteDir, String logFullName) {
    String startDate = getTimestamp();

    // XLog is initialized only in non-debug mode, the only mode that uses it.
    if(!debugEnabled) {
      String dir = logDir;
      // A null or empty directory or file name falls back to the default directory under external
      // storage or to RC_ plus a yyyyMMdd_HHmmss timestamp with a .txt extension.
      if(logAbsoluteDir != null && logAbsoluteDir.length() != 0) {
        dir = logAbsoluteDir;
      }
      String fileName = "RC_" + startDate + ".txt";
      if(logFullName != null && logFullName.length() != 0) {
        fileName = logFullName;
      }
      // Integer.MIN_VALUE as the level lets every message through, and the fixed-name generator
      // keeps a whole session in one file.
      XLog.init(
          new LogConfiguration.Builder().logLevel(Integer.MIN_VALUE).tag(logTag).build(),
          new AndroidPrinter(),
          new FilePrinter.Builder(new File(dir).getPath())
              .fileNameGenerator(new ChangelessFileNameGenerator(fileName))
              .flattener(new DefaultFlattener())
              .build());
    }
    // The banner is logged after setup, so in non-debug mode it goes to the new file as well.
    logInfo("============================VideoRecoder Launch============================");
    logInfo("Version:" + version);
    logInfo("Date:" + startDate);
    logInfo("OS version:" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
    logInfo("Vendor:" + Build.MANUFACTURER);
    logInfo("Model:" + Build.MODEL);
    logInfo("CPU ABI:"+Build.CPU_ABI);
    logInfo("===========================================================================");
  }

  /**
   * The tag-free variant that the other log methods' pattern mirrors; it writes at info level to
   * whichever target debugEnabled selects.
   */
  public static void logInfo(String info) {
    if(debugEnabled) {
      Log.i(logTag, info);
    } else {
      XLog.i(info);
    }
  }

  public static void logTagInfo(String tag, String info) {
    logInfo("[" + tag + "]>>" + info);
  }

  public static void logDebug(String tag, String info) {
    info = "[" + tag + "]>>" + info;
    if(debugEnabled) {
      Log.d(logTag, info);
    } else {
      XLog.d(info);
    }
  }

  public static void logWarn(String tag, String info) {
    info = "[" + tag + "]>>" + info;
    if(debugEnabled) {
      Log.w(logTag, info);
    } else {
      XLog.w(info);
    }
  }

  public static void logWarnThrowable(String tag, String info, Throwable throwable) {
    info = "[" + tag + "]>>" + info;
    if(debugEnabled) {
      Log.w(logTag, info, throwable);
    } else {
      XLog.w(info, throwable);
    }
  }

  public static void logError(String tag, String info) {
    info = "[" + tag + "]>>" + info;
    if(debugEnabled) {
      Log.e(logTag, info);
    } else {
      XLog.e(info);
    }
  }

  /**
   * The separator is placed between the date part and the time part, so "_" gives yyyyMMdd_HHmmss
   * in local time.
   */
  public static String formatTimestamp(String seperate) {
    long time = System.currentTimeMillis();
    Date date = new Date(time);
    return new SimpleDateFormat("yyyyMMdd" + seperate + "HHmmss").format(date);
  }

  public static String getTimestamp() {
    return formatTimestamp("_");
  }
}
