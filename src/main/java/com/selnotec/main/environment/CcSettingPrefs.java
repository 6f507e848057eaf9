/*
 * Holds one account's settings in the prefs file "cc_setting " plus prefsName (note the space),
 * e.g. "u1" gives "cc_setting u1". Each getter takes the caller's default, which is returned when
 * the key has never been written, so callers choose the fallback. getInstance reuses a cached
 * wrapper through a static one-entry cache.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.misc.HashList;

public class CcSettingPrefs extends PrefsStore {
    private CcSettingPrefs(Context context, String prefsName) {
        super(context, "cc_setting " + prefsName);
    }

    /**
     * Static and created on first use; after getInstance returns it holds at most one entry, and
     * access is not synchronized.
     */
    private static HashList<String, CcSettingPrefs> instanceCache;

    /**
     * Returns null for a null context or a null or empty name. A wrapper is reused only if it is
     * the one still in the cache. For example, ("a", true) creates and caches A, and a second
     * ("a", true) returns the same A. Then ("b", true) creates B, and trimming from the end drops
     * A.
     */
    public static CcSettingPrefs getInstance(Context context, String prefsName,
                                             boolean isRegistered) {
        if (context == null || prefsName == null || prefsName.length() == 0) {
            return null;
        }
        if (instanceCache == null) {
            instanceCache = new HashList<>();
        }
        CcSettingPrefs result = instanceCache.get(prefsName);
        if (result == null) {
            result = new CcSettingPrefs(context, prefsName);
        }
        instanceCache.putFirst(prefsName, result);
        // The new entry is put first, so removing from the end until one entry remains leaves only
        // prefsName in the cache.
        while (instanceCache.size() > 1) {
            instanceCache.removeLast();
        }
        if (!isRegistered) {
            // An unregistered call takes the just-added entry out again, so the cache ends empty
            // and the next call builds a new wrapper.
            instanceCache.removeFirst();
        }
        return result;
    }

    public void setImageBackup(boolean isImgBackup) {
        putBoolean2("image_backup", isImgBackup);
    }

    public boolean isImageBackup(boolean defaultValue) {
        return getBooleanOrDefault("image_backup", defaultValue);
    }

    public void setVideoBackup(boolean isVidBackup) {
        putBoolean2("video_backup", isVidBackup);
    }

    public boolean isVideoBackup(boolean defaultValue) {
        return getBooleanOrDefault("video_backup", defaultValue);
    }

    public void setVoiceFeedback(boolean isVoiceFeedback) {
        putBoolean2("voice_feedback", isVoiceFeedback);
    }

    public boolean isVoiceFeedback(boolean defaultValue) {
        return getBooleanOrDefault("voice_feedback", defaultValue);
    }

    public void setVideoFeedback(boolean isVideoFeedback) {
        putBoolean2("video_feedback", isVideoFeedback);
    }

    public boolean isVideoFeedback(boolean defaultValue) {
        return getBooleanOrDefault("video_feedback", defaultValue);
    }

    public void setEarphoneMode(boolean isEarPhoneMode) {
        putBoolean2("earphone_mode", isEarPhoneMode);
    }

    public boolean isEarphoneMode(boolean defaultValue) {
        return getBooleanOrDefault("earphone_mode", defaultValue);
    }

    public void setMsgFontSize(int msgFontSize) {
        putInt3("msg_font_size", msgFontSize);
    }

    public int getMsgFontSize(int defaultValue) {
        return getIntOrDefault("msg_font_size", defaultValue);
    }

    public void setBothOnline(boolean isBothOnline) {
        putBoolean2("is_both_online", isBothOnline);
    }

    public boolean isBothOnline(boolean defaultValue) {
        return getBooleanOrDefault("is_both_online", defaultValue);
    }

    public void setDisplayMsgDetail(boolean isDisplayMsgDetail) {
        putBoolean2("display_msg_detail", isDisplayMsgDetail);
    }

    public boolean isDisplayMsgDetail(boolean defaultValue) {
        return getBooleanOrDefault("display_msg_detail", defaultValue);
    }

    public void setMsgVibrate(boolean isVibrate) {
        putBoolean2("msg_vibrate", isVibrate);
    }

    public boolean isMsgVibrate(boolean defaultValue) {
        return getBooleanOrDefault("msg_vibrate", defaultValue);
    }

    public void setMsgVoice(boolean isMsgVoiceNotify) {
        putBoolean2("msg_voice", isMsgVoiceNotify);
    }

    public boolean isMsgVoice(boolean defaultValue) {
        return getBooleanOrDefault("msg_voice", defaultValue);
    }

    public void setRememberPassword(boolean isRememberPassword) {
        putBoolean2("remember_password", isRememberPassword);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        putBoolean2("auto_login", isAutoLogin);
    }

    public boolean isAutoLogin(boolean defaultValue) {
        return getBooleanOrDefault("auto_login", defaultValue);
    }

    public void setNetdiskFileTransfer(boolean isNetdiskFileTransfer) {
        putBoolean2("netdisk_file_transfer", isNetdiskFileTransfer);
    }

    public boolean isNetdiskFileTransfer(boolean defaultValue) {
        return getBooleanOrDefault("netdisk_file_transfer", defaultValue);
    }

    public void setFriendVerifyMode(int verifyMode) {
        putInt3("friend_verify_mode", verifyMode);
    }

    public int getFriendVerifyMode(int defaultValue) {
        return  getIntOrDefault("friend_verify_mode", defaultValue);
    }

    public void setRecordMsgSetting(int isOpen) {
        putInt3("record_msg_setting", isOpen);
    }

    public int getRecordMsgSetting(int defaultValue) {
        return getIntOrDefault("record_msg_setting", defaultValue);
    }

    public void setSecurityFunctionOpen(boolean isOpen) {
        putBoolean2("is_open_security_function", isOpen);
    }

    public boolean isSecurityFunctionOpen(boolean defaultValue) {
        return getBooleanOrDefault("is_open_security_function", defaultValue);
    }

    public void setSecurityCodeOpen(boolean isOpen) {
        putBoolean2("is_open_security_code", isOpen);
    }

    public boolean isSecurityCodeOpen(boolean defaultValue) {
        return getBooleanOrDefault("is_open_security_code", defaultValue);
    }

    public void setSecurityDeadLine(int deadLine) {
        putInt3("security_function_dead_line", deadLine);
    }

    public int getSecurityDeadLine(int defaultValue) {
        return getIntOrDefault("security_function_dead_line", defaultValue);
    }

    public void setSecurityCode(String code) {
        putString4("security_code", code);
    }

    public String getSecurityCode(String defaultValue) {
        return getStringOrDefault("security_code", defaultValue);
    }

    public void setSecurityFingerCode(boolean isFingerCode) {
        putBoolean2("security_finger_code", isFingerCode);
    }

    public boolean isSecurityFingerCode(boolean defaultValue) {
        return getBooleanOrDefault("security_finger_code", defaultValue);
    }

}
