/*
 * Stores per-group integer flags for "special group" and "manager" in the "special_group" file.
 * Keys join the prefix, the object ID and the group ID, so objId 12 and gId 3 give
 * "is_special_group123". The constructor loads every Integer entry into an in-memory cache.
 * Setters write to both the file and the cache, and getters read only from the cache. The update
 * methods compare fresh group info with the cached flags and, on a mismatch, delete both flags for
 * that group.
 */
package com.selnotec.main.environment;

import android.content.Context;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.GroupInfo2;

public class SpecialGroupPrefs extends PrefsStore {
    private static volatile SpecialGroupPrefs instance = null;
    /**
     * 已保存标志的内存缓存
     */
    private HashList<String, Integer> groupCache = new HashList<>();

    private SpecialGroupPrefs(Context context, String name) {
        super(context, name);
        HashList<String, Object> all = getAll();
        for (int i = 0; i < all.size(); i++) {
            // Only Integer values are cached, so entries of other types in the file are never
            // visible through the getters.
            if (all.getAt(i) instanceof Integer) {
                groupCache.putLast(all.keyAt(i), (Integer) all.getAt(i));
            }
        }
    }

    public static SpecialGroupPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotPrefs.class) {
                if (instance == null) {
                    instance = new SpecialGroupPrefs(context, "special_group");
                }
            }
        }
        return instance;
    }

    public boolean isSpecialGroup(int objId, int gId) {
        int group = -1;
        if (groupCache.containsKey("is_special_group" + objId + gId)) {
            group = groupCache.get("is_special_group" + objId + gId);
        }
        // True whenever any flag other than -1 is cached, including 0. A group set to 0 still
        // reports true here.
        return group != -1;
    }

    public void setSpecialGroup(int objId, int gId, int isSpecialGroup) {
        putInt3("is_special_group" + objId + gId, isSpecialGroup);
        groupCache.putLast("is_special_group" + objId + gId, isSpecialGroup);
    }

    public int getSpecialGroup(int objId, int gId) {
        if (groupCache.containsKey("is_special_group" + objId + gId)) {
            return groupCache.get("is_special_group" + objId + gId);
        }
        // Missing entries read as 0, not -1.
        return 0;
    }

    public void setManager(int objId, int gId, int isManager) {
        putInt3("is_manager" + objId + gId, isManager);
        groupCache.putLast("is_manager" + objId + gId, isManager);
    }

    public int getManager(int objId, int gId) {
        if (groupCache.containsKey("is_manager" + objId + gId)) {
            return groupCache.get("is_manager" + objId + gId);
        }
        return 0;
    }

    public void clearManagerAndGroup(int objId, int gId) {
        removeKey("is_manager" + objId + gId);
        removeKey("is_special_group" + objId + gId);
        groupCache.remove("is_manager" + objId + gId);
        groupCache.remove("is_special_group" + objId + gId);
    }

    public boolean updateManagerFlag(GroupInfo2 gInfo, int objId) {
        if (gInfo == null) {
            return false;
        }

        if (!groupCache.containsKey("is_manager" + objId + gInfo.getId())) {
            // Nothing is compared when no manager flag is cached for this group, and false is
            // returned.
            return false;
        }

        // The new flag is 1 when the role is 3 or the level equals objId, otherwise 0. Example:
        // role 3 with a cached 0 differs, so both flags are cleared and true is returned.
        int newManagerFlag = (gInfo.getRole() == 3 || gInfo.getLevel() == objId) ? 1 : 0;

        if (newManagerFlag != groupCache.get("is_manager" + objId + gInfo.getId())) {
            clearManagerAndGroup(objId, gInfo.getId());
            return true;
        }
        return false;
    }

    public boolean updateSpecialGroupFlag(GroupInfo2 gInfo, int objId) {
        if (gInfo == null) {
            return false;
        }

        if (!groupCache.containsKey("is_special_group" + objId + gInfo.getId())) {
            return false;
        }

        // A favourite group maps to 1 and any other group to 0, then this is compared with the
        // cached value.
        int newSpecialGroupFlag = gInfo.getFavorite() ? 1 : 0;
        if (newSpecialGroupFlag != groupCache.get("is_special_group" + objId + gInfo.getId())) {
            clearManagerAndGroup(objId, gInfo.getId());
            return true;
        }
        return false;
    }

    public boolean needsUpdate(int objId, GroupInfo2 gInfo) {
        // Returns true only when neither check cleared anything. If the special-group check clears
        // first, the manager check is skipped, but both flags are already gone by then.
        return (!updateSpecialGroupFlag(gInfo, objId))
                &&
                (!updateManagerFlag(gInfo, objId));
    }
}
