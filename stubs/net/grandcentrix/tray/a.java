/*
 * Stand-in for Tray's app preferences (net.grandcentrix.tray, obfuscated class a; not served).
 * Keeps the string values in the app's private SharedPreferences file "tray".
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class a {
    private final SharedPreferences store;

    public a(Context context) {
        store = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    /** The value stored under key, or defaultValue when there is none. */
    public String a(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /** Stores value under key at once. */
    public boolean b(String key, String value) {
        return store.edit().putString(key, value).commit();
    }
}
