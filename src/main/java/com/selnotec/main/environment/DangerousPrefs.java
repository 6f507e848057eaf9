/*
 * Stores a uid, an int status and a show flag in the "sp_dangerous" prefs file. Reads go through
 * PrefsStore's getInt and getBoolean without an explicit fallback, so an unset key yields whatever
 * those helpers return. getInstance builds a new wrapper on every call.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class DangerousPrefs extends PrefsStore {

    private DangerousPrefs(Context context) {
        super(context, "sp_dangerous");
    }

    public static DangerousPrefs getInstance(Context context) {
        return new DangerousPrefs(context);
    }

    public void setDangerousUid(int uid) {
        putInt3("key_dangerous_uid", uid);
    }

    public int getDangerousUid(){
        return getInt("key_dangerous_uid");
    }

    public void setDangerousStatus(int status) {
        putInt3("key_dangerous_status", status);
    }

    public int getDangerousStatus(){
        return getInt("key_dangerous_status");
    }

    public void setDangerousShow(boolean status) {
        putBoolean2("key_dangerous_show", status);
    }

    public boolean isDangerousShow(){
        return getBoolean("key_dangerous_show");
    }


}
