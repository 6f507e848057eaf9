/*
 * Provides one process-wide instance over the "group_view_chat_before_join_permission" prefs file.
 * It keeps every Integer entry of that file in the in-memory permissionCache. The constructor
 * loads the cache once from getAll, the setter writes to both the prefs and the cache, and the
 * getter reads only the cache. This keeps cache and storage in step only while all writes go
 * through this class.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.misc.HashList;

public class GroupViewPrefs extends PrefsStore {
    private HashList<String, Integer> permissionCache =
            new HashList<>();

    private GroupViewPrefs(Context context, String prefsName) {
        super(context, prefsName);
        HashList<String, Object> all = getAll();
        for (int i = 0; i < all.size(); ++i) {
            // Non-Integer entries are skipped, so they never reach the cache.
            if (!(all.getAt(i) instanceof Integer)) {
                continue;
            }
            permissionCache.putLast(all.keyAt(i), (Integer) all.getAt(i));
        }
    }

    private static volatile GroupViewPrefs instance = null;

    public static GroupViewPrefs getInstance(Context context) {
        // Double-checked locking on a volatile field; only the Context of the first call is used,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (GroupViewPrefs.class) {
                if (instance == null) {
                    instance = new GroupViewPrefs(context,
                            "group_view_chat_before_join_permission");
                }
            }
        }
        return instance;
    }

    public void setChatBeforeJoinPermission(int lsUid, int groupId, int permission) {
        // The key is the fixed prefix with lsUid and groupId appended as decimal text, with
        // nothing between them.
        putInt3("is_can_get_chat_before_join_group" + lsUid + groupId,
                permission);
        permissionCache.putLast("is_can_get_chat_before_join_group" + lsUid + groupId,
                permission);
    }

    public int getChatBeforeJoinPermission(int lsUid, int groupId) {
        // A key never written through this instance or loaded at construction reads as 0.
        return permissionCache.containsKey("is_can_get_chat_before_join_group" +
                lsUid + groupId) ? permissionCache.get("is_can_get_chat_before_join_group" +
                lsUid + groupId) : 0;
    }
}
