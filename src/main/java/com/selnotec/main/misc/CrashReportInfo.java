/*
 * Keeps user and version details in static fields shared across the process. These are filled by
 * either loadFromApp or loadFromService and formatted, together with the current time, into crash
 * report text. The build methods should follow a load call; until one runs, the fields are null
 * and print as "null" in the report.
 */
package com.selnotec.main.misc;

import android.os.Build;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.viewData.UserViewData;

public class CrashReportInfo {
    private static String userId;
    private static String userName;
    private static String userAccount;
    private static String deviceId;
    public static String logHeader;

    public static void loadFromApp(MainApp app) {
        deviceId = VersionUtil.getVersionName(app);
        UserViewData vd = app.getUserViewData();
        // When no view data is available, the user fields keep whatever an earlier load set.
        if (vd != null) {
            userId = vd.getLabel();
            userName = vd.getName();
            userAccount = vd.getAccountName();
        }

    }

    public static void loadFromService(CoService mainService) {
        deviceId = VersionUtil.getVersionName(mainService);
        int activeUserId = mainService.getSessionState().msgKey;
        // A msgKey of -1 is treated as no logged-in user and leaves the user fields untouched.
        if (activeUserId != -1) {
            GroupDetail grData = mainService.getObjectManager().loadLoginUser(activeUserId);
            userId = grData.getDigitId();
            userName = grData.getName();
            userAccount = grData.getAccountName();
        }

    }

    public static String buildCrashReport() {
        return "" + userId + "" + userAccount + "" + deviceId + "" + TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy_MM_dd_HH_mm_ss") + "\n崩溃原因：\n\n" + "日志上传测试";
    }

    public static String buildCrashReportWithExtra(String extraData) {
        // Adds the device brand, model and OS release from Build, and appends extraData at the
        // end.
        return "" + userId + "" + userAccount + "" + deviceId + "" + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "" + TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy_MM_dd_HH_mm_ss") + "" + extraData;
    }
}
