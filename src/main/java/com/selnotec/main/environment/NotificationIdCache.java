/*
 * Persists a map from string keys to integer IDs in one SharedPreferences entry "data". The map is
 * loaded lazily into a static HashList on first use. Every change then rewrites the whole map as
 * lines of key, tab, id. getId is a one-time read: it removes the entry it returns and saves the
 * change.
 */
package com.selnotec.main.environment;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.misc.HashList;

import java.util.List;

public class NotificationIdCache extends PrefsStore {

    private static NotificationIdCache instance;
    /**
     * Null until ensureLoaded runs. After that, every public method edits this map and then
     * flushes it through the singleton.
     */
    private static HashList<String, Integer> idMap;

    public static HashList<String, Integer> getIdMap(Context context) {
        ensureLoaded(context);
        return idMap;
    }

    public static void putId(Context context, String key, int id) {
        ensureLoaded(context);
        // Re-putting the same key with the same ID skips both the write and the flush.
        if (idMap.containsKey(key) && idMap.get(key) == id) {
            return;
        }
        idMap.putLast(key, id);
        getInstance(context).flush();
    }

    public static Integer getId(Context context, String key) {
        ensureLoaded(context);
        if (!idMap.containsKey(key)) {
            return null;
        }
        // Reading an ID also removes it. A second getId for the same key returns null.
        int id = idMap.remove(key);
        getInstance(context).flush();
        return id;
    }

    public static void removeIds(Context context, List<String> keys) {
        if (keys == null || keys.size() == 0) {
            return;
        }
        ensureLoaded(context);
        for (String key : keys) {
            idMap.remove(key);
        }
        getInstance(context).flush();
    }

    public static void clear(Context context) {
        ensureLoaded(context);
        idMap.clear();
        getInstance(context).flush();
    }

    private static void ensureLoaded(Context context) {
        // The map is loaded once per process. Later changes made by other instances of the file
        // are not re-read.
        if (idMap != null) {
            return;
        }
        getInstance(context).load();
    }

    private static synchronized NotificationIdCache getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationIdCache(context);
        }
        return instance;
    }

    private NotificationIdCache(Context context) {
        super(context, "notification_key_ID");
    }


    private void flush() {
        String serialize = serialize(idMap);
        putString4("data", serialize);
    }

    private void load() {
        String data = getStringOrDefault("data", null);
        idMap = deserialize(data);
    }

    private static String serialize(HashList<String, Integer> idMap) {
        // An empty map is saved as "", which deserialize turns back into an empty map.
        if (idMap == null || idMap.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Keys must not contain a tab or a newline, because those characters split the stored
        // text. Example: {a:5, b:7} is saved as "a\t5\nb\t7".
        sb.append(idMap.keyAt(0)).append("\t").append(idMap.getAt(0));
        for (int i = 1; i < idMap.size(); i++) {
            sb.append("\n").append(idMap.keyAt(i)).append("\t").append(idMap.getAt(i));
        }
        return sb.toString();
    }

    private static HashList<String, Integer> deserialize(String idMap) {
        HashList<String, Integer> result = new HashList<>();

        if (TextUtils.isEmpty(idMap)) {
            return result;
        }

        try {
            String[] keyIds = idMap.split("\n");
            for (String nk : keyIds) {
                String[] keyId = nk.split("\t");
                // Lines without exactly two parts are skipped. "a\t" splits to ["a"], since
                // String.split drops trailing empty strings.
                if (keyId == null || keyId.length != 2) {
                    continue;
                }
                // A non-numeric ID throws NumberFormatException. The catch below then ends
                // parsing, and the entries read so far are kept.
                result.putLast(keyId[0], Integer.valueOf(keyId[1]));
            }
        } catch (Exception ignored) {
        }

        return result;
    }
}
