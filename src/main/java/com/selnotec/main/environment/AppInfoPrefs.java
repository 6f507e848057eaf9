/*
 * Holds app-wide flags, counters and a login address list in the "sp_app_info" prefs file. Each
 * setter writes one key through a PrefsStore put helper, and each getter reads it back with an
 * explicit fallback where one is given. Several keys have a ccId appended, so each ccId keeps its
 * own value. getInstance builds a new wrapper on every call.
 */
package com.selnotec.main.environment;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppInfoPrefs extends PrefsStore {

    public AppInfoPrefs(Context context) {
        super(context, "sp_app_info");
    }

    public static AppInfoPrefs getInstance(Context context) {
        return new AppInfoPrefs(context);
    }

    public void setShortcutCreated(boolean isCreated) {
        putBoolean2("is_create_short_cut", isCreated);
    }

    public boolean isShortcutCreated() {
        return getBoolean("is_create_short_cut");
    }

    public void setGuidePageVersion(int version) {
        putInt3("inc_guidepage_version", version);
    }

    public int getGuidePageVersion() {
        // -1 means no guide page version has been stored yet.
        return getIntOrDefault("inc_guidepage_version", -1);
    }

    public void setLastCrashTime(int version) {
        putInt3("last_crash_time", version);
    }

    public int getLastCrashTime() {
        return getIntOrDefault("last_crash_time", 0);
    }

    public void setWebHardwareStarted(boolean isStart) {
        putBoolean2("is_start_web_hardware", isStart);
    }

    public boolean isWebHardwareStarted() {
        // Reads true until false has been written.
        return getBooleanOrDefault("is_start_web_hardware", true);
    }

    public void setPhoneClickInChat(String ccId, boolean isClick) {
        // The ccId is appended with no separator, e.g. ccId "abc" gives
        // "is_click_phone_in_chat_view" + "abc"; a null ccId becomes the text "null" by Java
        // string concatenation.
        putBoolean2("is_click_phone_in_chat_view" + ccId, isClick);
    }

    public boolean isPhoneClickInChat(String ccId) {
        return getBooleanOrDefault("is_click_phone_in_chat_view" + ccId, false);
    }

    public void setRecallMsgClickInChat(String ccId, boolean isShow) {
        putBoolean2("is_click_recall_msg_in_chat_view" + ccId, isShow);
    }

    public boolean isRecallMsgClickInChat(String ccId) {
        return getBooleanOrDefault("is_click_recall_msg_in_chat_view" + ccId, false);
    }

    public void setRecallMsgTime(String ccId, int time) {
        putInt3("recall_msg_time" + ccId, time);
    }

    public int getRecallMsgTime(String ccId) {
        return getIntOrDefault("recall_msg_time" + ccId, 0);
    }

    public void setHideFinishedWork(String ccId, boolean isHide) {
        putBoolean2("is_hide_finished_work" + ccId, isHide);
    }

    public boolean isHideFinishedWork(String ccId) {
        return getBooleanOrDefault("is_hide_finished_work" + ccId, false);
    }

    public void setDeleteLogEnabled(boolean isEnabled) {
        putBoolean2("delete_log_version_19", isEnabled);
    }

    public boolean isDeleteLogEnabled() {
        // Reads true until false has been written.
        return getBooleanOrDefault("delete_log_version_19", true);
    }

    public void setFirstGuidePageVersion(String version) {
        putString4("first_guide_page_version", version);
    }

    public void setNotificationIndex(int index) {
        putInt3("notification_index", index);
    }

    public int getNotificationIndex() {
        return getIntOrDefault("notification_index", 0);
    }

    public void setNotificationDate(long date) {
        putLong3("notification_date", date);
    }

    public long getNotificationDate() {
        return getLongOrDefault("notification_date", 0);
    }

    public void markFirstGuide() {
        // The marker is the int 5, not a boolean; isFirstGuideMarked compares against the same
        // value.
        putInt3("first_guide", 5);
    }

    /** True once the one-time guide after the first login was seen. */
    public boolean isFirstGuideMarked() {
        // Only the exact value 5 counts; the default 0 or any other stored int reads as false.
        return getIntOrDefault("first_guide", 0) == 5;
    }

    public String getDeviceCheckFunction() {
        return getStringOrDefault("device_check_function_str", null);
    }

    public void setDeviceCheckFunction(String json){
        putString4("device_check_function_str",json);
    }

    public void setNsLoginAddress(JSONArray jsonArr) {
        // The array is kept as its JSON text and parsed back by getNsLoginAddress.
        putString4("ns_login_address", jsonArr.toString());
    }

    /**
     * Returns null when the stored text is null or empty, or when it is not a valid JSON array;
     * otherwise each element in order is read with getString.
     */
    public List<String> getNsLoginAddress() {
        String jsonStr = getString("ns_login_address");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            try {
                JSONArray jsonArr = new JSONArray(jsonStr);
                List<String> list = new ArrayList<>(jsonArr.length());
                for (int i = 0; i < jsonArr.length(); ++i) {
                    list.add(jsonArr.getString(i));
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
