/*
 * Routes SDK log messages to an ILogger whose class name is stored in shared preferences, falling
 * back to a built-in xlog-backed logger. It also echoes each message to logcat when sDebugMode is
 * set. setLogger only records the name; the name takes effect at the next init, which builds the
 * logger by reflection and calls its init. Until init runs, messages reach logcat only, and then
 * only in debug mode.
 */
package com.jallenia.pushservice.sdk.misc;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.XLogManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LogTool {
    private static final String TAG = "jalleniaPushSDK";
    /**
     * Set by init; while it is null, the level methods skip the logger.
     */
    private static ILogger sLogger;
    public static boolean sDebugMode = false;

    /**
     * Stores the logger class name under KEY_LOG_NAME. apply writes asynchronously, and
     * multi-process mode is requested so other processes of the app read the same file.
     */
    public static void setLogger(Context context, String name) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "JALLENIA_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("KEY_LOG_NAME", name);
        editor.apply();
    }

    private static ILogger getLogger(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "JALLENIA_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        String loggerClassName = sharedPrefs.getString("KEY_LOG_NAME", null);
        // A missing or empty name selects XLogger.
        if (!TextUtils.isEmpty(loggerClassName)) {
            try {
                // The class needs an accessible no-argument constructor; if the class is not found
                // or cannot be instantiated, the error is logged and XLogger is used.
                Class logClass = Class.forName(loggerClassName);
                Object instance = logClass.newInstance();
                return (ILogger) instance;
            } catch (ClassNotFoundException e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            } catch (InstantiationException e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            }
        }
        return new XLogger();
    }

    public static void init(Context context) {
        sLogger = getLogger(context);
        if (null != sLogger) {
            try {
                // A failing logger init is only printed; the logger stays installed, and later
                // messages are still passed to it.
                sLogger.init(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Goes through i, so this first message also reaches the new logger.
            i("logTool init, logout: " + sDebugMode + ", logger: " + sLogger.getClass().getName());
        }
    }

    public static void i(String log) {
        LogTool.i(TAG, log);
    }

    public static void d(String log) {
        LogTool.d(TAG, log);
    }

    public static void w(String log) {
        LogTool.w(TAG, log);
    }

    public static void e(String log) {
        LogTool.e(TAG, log);
    }

    /**
     * Logger exceptions are swallowed so a failing logger does not throw to the caller; logcat
     * gets the message only in debug mode.
     */
    public static void i(String tag, String log) {
        if (null != sLogger) {
            try {
                sLogger.info(tag, log);
            } catch (Throwable e) {
            }
        }

        if (sDebugMode) {
            Log.i(tag, log);
        }
    }

    public static void d(String tag, String log) {
        if (null != sLogger) {
            try {
                sLogger.debug(tag, log);
            } catch (Throwable e) {
            }
        }
        if (sDebugMode) {
            Log.d(tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (null != sLogger) {
            try {
                sLogger.warn(tag, log);
            } catch (Throwable e) {
            }
        }
        if (sDebugMode) {
            Log.w(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (null != sLogger) {
            try {
                sLogger.error(tag, log);
            } catch (Throwable e) {
            }
        }
        if (sDebugMode) {
            Log.e(tag, log);
        }
    }

    /**
     * Default sink: forwards each level to the matching xlog call, and its init configures xlog
     * once per process.
     */
    private static class XLogger implements ILogger {
        /**
         * Guards against repeated setup; it is set before any work, so a failed first setup is not
         * retried.
         */
        private static boolean hasInitXlog = false;

        @Override
        public void init(Context context) {
            LogTool.XLogger.initXLog(context);
        }

        @Override
        public void info(String tag, String msg) {
            com.tencent.mars.xlog.Log.i(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            com.tencent.mars.xlog.Log.d(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            com.tencent.mars.xlog.Log.w(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            com.tencent.mars.xlog.Log.e(tag, msg);
        }

        static void initXLog(Context context, String processName) {
            if (hasInitXlog) {
                return;
            }

            hasInitXlog = true;
            // A null process name adds no suffix, and any other value adds "_" plus the name. The
            // empty string from getCurProcessName therefore gives a bare "_".
            if (processName == null) {
                processName = "";
            } else {
                processName = "_" + processName;
            }

            String packageName = context.getPackageName();
            String logPath;
            // Only an Activity holding the external storage write permission logs to a shared
            // external folder; any other context logs under the app's external cache directory.
            if (context instanceof Activity && PackageManager.PERMISSION_GRANTED == context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())) {
                logPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "jallenia" + File.separator + "push" + File.separator + "logs" + File.separator;
            } else {
                logPath = context.getExternalCacheDir().getPath() + File.separator + "push" + File.separator + "logs" + File.separator;
            }
            try {
                // Setup errors are ignored, and the pruning below still runs on the chosen path.
                XLogManager.initXLog(false, logPath, "pushLog_" + packageName + processName, null);
            } catch (Exception e) {
            }

            cleanLogCache(logPath, packageName);
        }

        // Keeps only the two newest log files of this package
        private static void cleanLogCache(String logPath, String name) {
            Log.w("push", "cleanLogCache path =" + logPath);

            File logDir = new File(logPath);
            List<File> fileList = new LinkedList<File>();
            for (File f : logDir.listFiles()) {
                String fileName = f.getName();
                // The prefix leaves out the process suffix, so files from every process of this
                // package are counted together, for example pushLog_com.example.app_remote and
                // pushLog_com.example.app_.
                if (fileName.startsWith("pushLog_" + name)) {
                    fileList.add(f);
                    Log.w("push", "add fileName=" + fileName);
                }
            }

            if (fileList.size() < 2) {
                return;
            }

            // Sorts oldest first by modification time; the long difference is mapped to its sign
            // instead of being cast to int, which could overflow.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long diff = o1.lastModified() - o2.lastModified();
                    if (diff > 0) {
                        return 1;
                    }
                    if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });
            // Deletes all but the last two entries: with five files, indices 0 to 2 are removed
            // and the two newest remain.
            for (int i = 0; i < fileList.size() - 2; i++) {
                Log.w("push", "delete fileNam=" + fileList.get(i).getName());
                fileList.get(i).delete();
            }
        }

        static void initXLog(Context context) {
            initXLog(context, getCurProcessName(context));
        }

        /**
         * Finds this process's name by matching its pid in the running process list. Returns an
         * empty string when the activity service is unavailable or no entry matches.
         */
        static String getCurProcessName(Context context) {
            int pid = Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }

            return "";
        }
    }
}
