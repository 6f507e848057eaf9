/*
 * Gives a lazily created, double-checked singleton store of string values. Its file is named after
 * the session's nameB at the moment it is first created. reset drops the instance, so the next
 * getInstance binds to the session current at that point.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.core.CoService;

public class OfflineDataStore extends PrefsStore {

    private static OfflineDataStore instance;

    public static OfflineDataStore getInstance(CoService coService) {
        if (instance == null) {
            synchronized (OfflineDataStore.class) {
                if (instance == null) {
                    String userMail = coService.getSessionState().nameB;
                    // The name is captured once. Later session changes go unnoticed until reset is
                    // called.
                    instance = new OfflineDataStore(coService, userMail);
                }
            }
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private OfflineDataStore(Context context, String userMail) {
        super(context, "sp_off_line_data" + userMail);
    }

    public void putValue(String key, String value) {
        // A null value is ignored. getValue returns null for keys never written.
        putString4(key, value);
    }

    public String getValue(String key) {
        return getString(key);
    }


}
