/*
 * Keeps one shared wrapper bound to a user's "sp_db_version_" + userId prefs file. The wrapper is
 * replaced whenever a different userId is asked for, e.g. "u1" then "u2" gives a fresh wrapper
 * over "sp_db_version_u2". It stores one int that reads as 0 when unset.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class DbVersionPrefs extends PrefsStore {

    private String userId;
    private static DbVersionPrefs instance;

    public static DbVersionPrefs getInstance(Context context, String userId) {
        if (instance == null) {
            instance = new DbVersionPrefs(context, userId);
        } else {
            // userId must be non-null once an instance exists, since equals is called on it. The
            // check and replacement are not synchronized.
            if(!userId.equals(instance.getUserId())) {
                instance = new DbVersionPrefs(context, userId);
            }
        }
        return instance;
    }

    private DbVersionPrefs(Context context, String userId) {
        super(context, "sp_db_version_" + userId);
        this.userId = userId;
    }

    private String getUserId() {
        return userId;
    }

    public void setQueryDelChatTime(int hour) {
        putInt3("query_del_chat_time_1", hour);
    }

    public int getQueryDelChatTime() {
        return getIntOrDefault("query_del_chat_time_1", 0);
    }

}
