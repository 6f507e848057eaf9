/*
 * OPPO option. It is supported when the context and both credentials are set and the OPPO SDK
 * reports push support. It then registers with a JalleniaOppoCallback, but only from the app's
 * main process.
 */
package com.jallenia.pushservice.sdk.object;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.jallenia.pushservice.sdk.channel.JalleniaOppoCallback;
import com.jallenia.pushservice.sdk.misc.LogTool;

import java.util.List;

public class OppoPush extends IPushOpt {

    private static final String TAG = "OppoPush";

    private Context mContext = null;
    private String mAppKey = null;
    private String mAppSecret = null;

    OppoPush(Context context, String appKey, String appSecret) {
        mContext = context;
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        if (null == mContext) {
            LogTool.w(TAG, "context should not be null");
            return false;
        }

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            LogTool.w(TAG, "invalid appKey or appSecret");
            return false;
        }

        // An exception from isSupportPush counts as unsupported, so the chain continues to the
        // next option.
        try {
            if (!PushManager.isSupportPush(mContext)) {
                LogTool.w(TAG, "opush is not supported");
                return false;
            }
        } catch (Exception e) {
            LogTool.w(TAG, "error while checking isSupportPush, error: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        // Outside the main process nothing is registered, and the chain does not move on, because
        // this option has already been chosen.
        if (isMainProcess(context)) {
            PushManager.getInstance().register(context, mAppKey, mAppSecret, new JalleniaOppoCallback(context));
        } else {
            LogTool.w(TAG, "not running on main process.");
        }
    }

    /**
     * Finds the name of the running process whose pid is the current one and compares it with the
     * package name. If the list is null, the lookup throws or no pid matches, processName stays
     * null and the result is false. E.g. a process named "pkg:push" also returns false.
     */
    private static boolean isMainProcess(Context context) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = manager.getRunningAppProcesses();
            if (null != runningProcessList) {
                for (ActivityManager.RunningAppProcessInfo processInfo: runningProcessList) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return TextUtils.equals(processName, context.getPackageName());
    }
}
