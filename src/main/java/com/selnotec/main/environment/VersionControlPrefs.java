/*
 * Stores version markers and one-time flags in a file named "version_control_" plus a given name.
 * forApp uses the name "app". Flags are keyed by a caller key, a comma and a version number, so
 * raising the version gives a fresh flag that reads unset again. Announcement checks compare a new
 * version with the stored one, which defaults to 0.
 */
package com.selnotec.main.environment;

import android.content.Context;
import android.support.annotation.NonNull;

public class VersionControlPrefs extends PrefsStore {


    public static VersionControlPrefs forKey(Context context, String memo) {
        return new VersionControlPrefs(context, memo);
    }


    public static VersionControlPrefs forApp(Context context) {
        return new VersionControlPrefs(context, "app");
    }

    private VersionControlPrefs(Context context, String name) {
        super(context, "version_control_" + name);
    }

    //备忘录版本管理
    public void setMemoDialog(int memoVersion) {
        putInt3("memo_dlg", memoVersion);
    }

    public int getMemoDialog() {
        return getIntOrDefault("memo_dlg", 0);
    }

    //日程气泡显示
    public void setConferenceBubble(int memoVersion) {
        putInt3("conference_bubble", memoVersion);
    }

    public int getConferenceBubble() {
        return getIntOrDefault("conference_bubble", 0);
    }

    //考勤管理气泡显示
    public void setAttendanceManage(int version) {
        putInt3("conference_attendance_manage", version);
    }

    public int getAttendanceManage() {
        return getIntOrDefault("conference_attendance_manage", 0);
    }

    public void clearFlag(@NonNull String key, int version) {
        // Example: key "tip" with version 3 writes false under "tip,3". Version 4 is not affected.
        putBoolean2(key + "," + version, false);
    }

    //key的作用是唯一标示当前需要用到的boolean位
    public boolean isFlagUnset(@NonNull String key, int defaultVer) {
        // True until clearFlag runs for the same key and version.
        return getBooleanOrDefault(key + "," + defaultVer, true);
    }

    public boolean getFlag(@NonNull String key, int defaultVer, boolean initValue) {
        return getBooleanOrDefault(key + "," + defaultVer, initValue);
    }


    public boolean isNewAnnouncement(int newVersion) {
        // Strictly greater than the stored value: with 2 stored, 3 is new and 2 is not. The stored
        // value changes only through setAnnouncementVersion.
        return newVersion > getIntOrDefault("announcement_version", 0);
    }

    public void setAnnouncementVersion(int version) {
        putInt3("announcement_version", version);
    }
}
