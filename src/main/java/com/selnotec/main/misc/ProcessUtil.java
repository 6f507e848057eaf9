/*
 * Finds the name of the current process by matching its PID against the running app processes. The
 * process whose name equals the app's package name counts as the main one.
 */
package com.selnotec.main.misc;

import android.app.ActivityManager;
import android.content.Context;

import com.selnotec.main.core.MainApp;

public class ProcessUtil {

    public static String getCurrentProcessName(){
        // 获取进程ID
        int pid = android.os.Process.myPid();

        AppLogger.logTrace("pid",String.valueOf(pid));

        String processName = "";

        ActivityManager manager = (ActivityManager) MainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        // The loop does not stop at the first match, so the last matching entry wins; with no
        // match the name stays the empty string.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            try {
                if(processInfo.pid == pid) {
                    processName = processInfo.processName;
                    AppLogger.logTrace("processName", processName);
                }
            } catch (Exception e) {
                continue;
            }
        }
        return processName;
    }

    public static boolean isMainProcess() {
        String processName = getCurrentProcessName();
        // The empty name from a failed lookup never equals the package name, so that case reads as
        // not the main process.
        return processName.equals(MainApp.getInstance().getPackageName());
    }
}
