/*
 * Xiaomi option. It is supported with a non-empty app id and key on a device whose manufacturer is
 * exactly "Xiaomi" or whose ROM Rom.isMiui reports as MIUI. It then registers with MiPushClient,
 * but only from the main process.
 */
package com.jallenia.pushservice.sdk.object;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.misc.Rom;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

class XiaomiPush extends IPushOpt {
    private static final String TAG = "XiaoMiPush";

    private String mAppId = null;
    private String mAppKey = null;

    XiaomiPush(String appId, String appKey) {
        this.mAppId = appId;
        this.mAppKey = appKey;
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            LogTool.w(TAG, "invalid appId or appKey");
            return false;
        }

        // The match is case-sensitive, e.g. manufacturer "xiaomi" falls through to the Rom.isMiui
        // check.
        if (!Build.MANUFACTURER.equals("Xiaomi")) {
            LogTool.i(TAG, "manufacture not match, " + Build.MANUFACTURER);
            if (!Rom.isMiui()) {
                LogTool.i(TAG, "getProperty not match");
                return false;
            }
        }

        return true;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        // Outside the main process nothing is registered, and the chain does not go on to another
        // option.
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, mAppId, mAppKey);
        } else {
            LogTool.w(TAG, "not running on main process, pass.");
        }
    }

    /**
     * True only when the running entry with the current pid carries the package name, e.g. "pkg"
     * matches but "pkg:push" does not.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
