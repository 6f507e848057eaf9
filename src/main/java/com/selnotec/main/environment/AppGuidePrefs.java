/*
 * Keeps guide data per user: the prefs file name ends with the session's msgKey, so uid 42 uses
 * "sp_app_guide_info42". Each version number has its own "version_<n>" string, and there is one
 * shared "update_version_" string. The getters return null when a key is absent, the remove
 * methods drop a key, and getInstance builds a new wrapper on each call.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.core.CoService;

public class AppGuidePrefs extends PrefsStore {

    private AppGuidePrefs(Context context, int uid) {
        super(context, "sp_app_guide_info" + uid);
    }

    public static AppGuidePrefs getInstance(CoService context) {
        int uid = context.getSessionState().msgKey;
        return new AppGuidePrefs(context, uid);
    }

    public void setVersion(int version, String uid) {
        putString4("version_" + version, uid);
    }

    public String getVersion(int version) {
        return getStringOrDefault("version_" + version, null);
    }

    public void setUpdateVersion(String version) {
        putString4("update_version_", version);
    }

    public String getUpdateVersion() {
        return getStringOrDefault("update_version_", null);
    }

    public void removeVersion(int version) {
        removeKey("version_" + version);
    }

    public void removeUpdateVersion() {
        removeKey("update_version_");
    }

}
