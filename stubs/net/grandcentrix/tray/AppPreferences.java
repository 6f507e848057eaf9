/*
 * Stand-in for Tray's AppPreferences (net.grandcentrix.tray; not served).
 * Keeps the string values in the app's private SharedPreferences file "tray".
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences store;

    public AppPreferences(Context context) {
        store = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    /** The value stored under key, or defaultValue when there is none. */
    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /** Stores value under key at once. */
    public boolean put(String key, String value) {
        return store.edit().putString(key, value).commit();
    }
}
