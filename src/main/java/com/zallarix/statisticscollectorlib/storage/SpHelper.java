package com.zallarix.statisticscollectorlib.storage;

import android.content.Context;

/**
 * The statistics library's values kept in shared preferences, each in a numbered slot.
 */
public class SpHelper {
    private static SpHelper instance;

    private final SpStore store;

    private SpHelper(Context context) {
        store = new SpStore(context, "statistics_collector");
    }

    public static synchronized SpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SpHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getValue(int slot) {
        return store.getString("slot_" + slot, "");
    }

    public void putValue(String value, int slot) {
        store.putString("slot_" + slot, value);
    }
}
