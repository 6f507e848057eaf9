/*
 * Stores times as longs for login screen steps, a root status string and a service-term flag in
 * the "app_login_time" prefs file. resetTimes writes 0 to all four times and "0" to the root
 * status, leaving the service-term flag alone. getInstance builds a new wrapper on every call.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.core.MainApp;

public class LoginTimePrefs extends PrefsStore {

    private LoginTimePrefs(Context context, String name) {
        super(context, name);
    }

    public static LoginTimePrefs getInstance(MainApp context) {
        return new LoginTimePrefs(context, "app_login_time");
    }

    public void setServiceTermShown() {
        // Always writes true; no method here clears it again.
        putBoolean2("key_is_show_service_term_2", true);
    }

    public boolean isServiceTermShown() {
        return getBooleanOrDefault("key_is_show_service_term_2", false);
    }

    public void setPressLoginBtnTime(long time) {
        putLong3("key_press_login_btn", time);
    }

    public long getPressLoginBtnTime() {
        // The time getters use getLong without an explicit fallback, so an unset key yields
        // whatever PrefsStore returns.
        return getLong("key_press_login_btn");
    }

    public void setInputAccountTime(long time) {
        putLong3("key_input_account", time);
    }

    public long getInputAccountTime() {
        return getLong("key_input_account");
    }

    public void setInputPasswordTime(long time) {
        putLong3("key_input_password", time);
    }

    public long getInputPasswordTime() {
        return getLong("key_input_password");
    }
    public void setGetCodeBtnTime(long time) {
        putLong3("key_key_press_get_code_btn", time);
    }

    public long getGetCodeBtnTime() {
        return getLong("key_key_press_get_code_btn");
    }

    public void setRootStatus(String isRoot) {
        putString4("key_is_root", isRoot);
    }

    public String getRootStatus() {
        // The default "0" matches the value resetTimes writes.
        return getStringOrDefault("key_is_root", "0");
    }

    public void resetTimes() {
        setPressLoginBtnTime(0);
        setInputAccountTime(0);
        setInputPasswordTime(0);
        setGetCodeBtnTime(0);
        setRootStatus("0");
    }

}
