/*
 * Base class for every preference store in this package. It wraps one named SharedPreferences file
 * opened with MODE_MULTI_PROCESS. Each write goes through commit, which saves synchronously before
 * returning. Reads fall back to fixed defaults (null, -1 or false) unless a default is passed in.
 */
package com.selnotec.main.environment;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotec.main.misc.HashList;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrefsStore {

    private String name = null;
    private SharedPreferences prefs = null;

    PrefsStore(Context context, String name) {
        this.name = name;
        this.prefs = context.getSharedPreferences(this.name, Context.MODE_MULTI_PROCESS);
    }

    void putString4(String key, String value) {
        // Null values are dropped rather than stored. Callers clear a string with removeKey
        // instead.
        if (value == null) {
            return;
        }
        prefs.edit().putString(key, value).commit();
    }

    public void putInt3(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    void putBoolean2(String key, boolean bool) {
        prefs.edit().putBoolean(key, bool).commit();
    }

    void putLong3(String key, long l) {
        prefs.edit().putLong(key, l).commit();
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    int getInt(String key) {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // entry.
        return prefs.getInt(key, -1);
    }

    String getStringOrDefault(String key, String def) {
        return prefs.getString(key, def);
    }

    public int getIntOrDefault(String key, int def) {
        return prefs.getInt(key, def);
    }

    boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    boolean getBooleanOrDefault(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    long getLongOrDefault(String key, long def) {
        return prefs.getLong(key, def);
    }

    void removeKey(String key) {
        prefs.edit().remove(key).commit();
    }

    void putStringSet2(String key, Set<String> set) {
        prefs.edit().putStringSet(key, set).commit();
    }

    Set<String> getStringSet(String key) {
        // A missing key yields a new empty HashSet instead of null.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    HashList<String, Object> getAll() {
        Map<String, ?> map = prefs.getAll();
        HashList<String, Object> result = new HashList<>();
        if (map != null) {
            Set<String> keys = map.keySet();
            // Entries are copied in the map's key-set order, which SharedPreferences does not fix.
            for (String key : keys) {
                result.putLast(key, map.get(key));
            }
        }
        return result;
    }

}
