/*
 * Stores integer values per key in a SharedPreferences file named after the current session's
 * msgKey. The cached instance is rebuilt whenever that msgKey changes. Keys are stored with an
 * "obj_" prefix, and getValue returns -1 for a key never set.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.core.CoService;

public class ObjectMessageStore extends PrefsStore {

    private static ObjectMessageStore instance;

    public static void setValue(CoService coService, String key, int value) {
        getInstance(coService, coService.getSessionState().msgKey).putObjValue(key, value);
    }

    public static int getValue(CoService coService, String key) {
        return getInstance(coService, coService.getSessionState().msgKey).getObjValue(key);
    }

    private static ObjectMessageStore getInstance(Context context, int currentObjectId) {
        // Compares the stored objectId with the session's current msgKey, so a session switch
        // moves reads and writes to the other file.
        if (instance == null || instance.objectId != currentObjectId) {
            instance = new ObjectMessageStore(context, currentObjectId);
        }

        return instance;
    }

    private int objectId = 0;

    private ObjectMessageStore(Context context, int objectId) {
        super(context, "notification_obj_msg_" + objectId);
        this.objectId = objectId;
    }

    private void putObjValue(String key, int value) {
        putInt3("obj_" + key, value);
    }

    private int getObjValue(String key) {
        return getInt("obj_" + key);
    }
}
