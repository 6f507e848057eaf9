/*
 * Static logging helper that writes each message to the xlog file log when sIsLog is set and to
 * logcat when sDebugMode is set. Each message goes under either the caller's tag or the fixed
 * default tag. File logging is set up once per process through initXLog, which names log files
 * after the package and an optional process name.
 */
package com.jallenia.pushservice.sdk.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.XLogManager;

import java.io.File;

public class CCLog {

    private static final String TAG = "CCLog";
    private static final String DEFAULT_TAG = "jalleniaPush";
    /**
     * Set on the first initXLog call before any checks, so later calls return at once even when
     * that first call skipped setup.
     */
    private static boolean hasInitXlog = false;

    @SuppressWarnings("unused")
    public static boolean sDebugMode = true;
    /**
     * Both flags default to true, so each message goes to both outputs unless a caller clears one.
     */
    public static boolean sIsLog = true;


    /**
     * The two outputs are independent; clearing both flags makes the call a no-op.
     */
    public static void d(String tag, String log) {
        if (sIsLog) {
            Log.d(tag, log);
        }
        if (sDebugMode) {
            android.util.Log.d(tag, log);
        }
    }

    public static void i(String tag, String log) {
        if (sIsLog) {
            Log.i(tag, log);
        }
        if (sDebugMode) {
            android.util.Log.i(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (sIsLog) {
            Log.e(tag, log);
        }
        if (sDebugMode) {
            android.util.Log.e(tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (sIsLog) {
            Log.w(tag, log);
        }
        if (sDebugMode) {
            android.util.Log.w(tag, log);
        }
    }

    public static void v(String tag, String log) {
        if (sIsLog) {
            Log.v(tag, log);
        }
        if (sDebugMode) {
            android.util.Log.v(tag, log);
        }
    }

    public static void d(String log) {
        if (sIsLog) {
            Log.d(DEFAULT_TAG, log);
        }
        if (sDebugMode) {
            android.util.Log.d(DEFAULT_TAG, log);
        }
    }

    public static void i(String log) {
        if (sIsLog) {
            Log.i(DEFAULT_TAG, log);
        }
        if (sDebugMode) {
            android.util.Log.i(DEFAULT_TAG, log);
        }
    }

    public static void e(String log) {
        if (sIsLog) {
            Log.e(DEFAULT_TAG, log);
        }
        if (sDebugMode) {
            android.util.Log.e(DEFAULT_TAG, log);
        }
    }

    public static void w(String log) {
        if (sIsLog) {
            Log.w(DEFAULT_TAG, log);
        }
        if (sDebugMode) {
            android.util.Log.w(DEFAULT_TAG, log);
        }
    }

    public static void v(String log) {
        if (sIsLog) {
            Log.v(DEFAULT_TAG, log);
        }
        if (sDebugMode) {
            android.util.Log.v(DEFAULT_TAG, log);
        }
    }

    public static void initXLog(Context context, String processName) {
        if (hasInitXlog) {
            return;
        }
        hasInitXlog = true;
        // Turns the process name into a file name suffix: null gives none, and "remote" gives
        // "_remote", so package com.example.app yields the prefix pushLog_com.example.app_remote.
        if (processName == null) {
            processName = "";
        } else {
            processName = "_" + processName;
        }

        String packageName = context.getPackageName();

        // Setup happens only from an Activity that holds the external storage write permission;
        // for any other context nothing is configured here.
        if ((context instanceof Activity) &&
                PackageManager.PERMISSION_GRANTED == context.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(),Process.myUid())) {
            XLogManager.initXLog(
                    false,
                    Environment.getExternalStorageDirectory().getPath() + File.separator + "jallenia" + File.separator + "push" + File.separator + "logs" + File.separator, // 日志文件夹
                    "pushLog_" + packageName + processName, // 日志名字前缀
                    null);
        }
    }

    /**
     * Passes null, so the log file prefix carries only the package name.
     */
    public static void initXLog(Context context) {
        initXLog(context, null);
    }

}
