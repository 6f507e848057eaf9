/*
 * Provides a string cache in a SharedPreferences file named after the current session's msgKey.
 * The single instance is swapped for a new one whenever that msgKey changes. Values are keyed by
 * one object ID or by a pair joined with "-"; for example, objects 12 and 34 give key "12-34".
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.core.CoService;

/**
 * Non-atomic operations, thread unsafe
 */
public class NsCacheStore extends PrefsStore {

    private static NsCacheStore instance = null;
    /**
     * MIN_VALUE is only a starting value, so the first msgKey seen creates a fresh instance.
     */
    private static int cachedCoId = Integer.MIN_VALUE;

    public static NsCacheStore getInstance(CoService coService) {
        int coId = coService.getSessionState().msgKey;
        if (instance != null && cachedCoId == coId) {
            return instance;
        }
        instance = new NsCacheStore(coService, coId);
        cachedCoId = coId;
        return instance;
    }

    private NsCacheStore(Context context, int coId) {
        super(context, "NsCacheData_" + coId);
    }

    public void putByKey(int objId, String value) {
        // A null value is ignored, so an existing entry stays until removeByKey is called.
        putString4(String.valueOf(objId), value);
    }

    public String getByKey(int objId) {
        return getStringOrDefault(String.valueOf(objId), null);
    }

    public void putByPairKey(int objId, int objId1, String value) {
        putString4(String.valueOf(objId) + "-" + String.valueOf(objId1), value);
    }

    public String getByPairKey(int objId, int objId1) {
        return getStringOrDefault(String.valueOf(objId) + "-" + String.valueOf(objId1), null);
    }

    public void removeByKey(int objId) {
        removeKey(String.valueOf(objId));
    }

    public void removePairKey(int objId, int objId1) {
        removeKey(String.valueOf(objId) + "-" + String.valueOf(objId1));
    }


}
