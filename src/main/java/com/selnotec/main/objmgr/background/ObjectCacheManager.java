/*
 * Caches CompanyContactData by integer id in a HashList that is created in the constructor and
 * never replaced. obtainObject creates and appends a missing entry, getObject only reads,
 * removeObject drops one id, clean empties everything, and getAllObjects returns the HashList's
 * values.
 */
package com.selnotec.main.objmgr.background;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.CompanyContactData;

import java.util.LinkedList;

/**
 * 按 id 缓存对象数据
 */
public class ObjectCacheManager extends BackgroundBase {
    private HashList<Integer, CompanyContactData> objectCache = null;

    public ObjectCacheManager(CoService service) {
        super(service);
        objectCache = new HashList<>();
    }

    @Override
    public void registerActivityMsgHandlers() {
    }

    /**
     * Never returns null: an unknown id gets a new CompanyContactData added with putLast, and
     * later calls return that same instance.
     */
    @NonNull
    public CompanyContactData obtainObject(int objectId) {
        CompanyContactData data = objectCache.get(objectId);
        if (data != null) {
            return data;
        }
        data = new CompanyContactData(objectId);
        objectCache.putLast(objectId, data);
        return data;
    }

    @Nullable
    public CompanyContactData getObject(int objectId) {
        return objectCache.get(objectId);
    }

    public void removeObject(int objectId) {
        objectCache.remove(objectId);
    }

    @Override
    public void clean() {
        objectCache.clear();
    }

    public LinkedList<CompanyContactData> getAllObjects() {
        return objectCache.values();
    }

}
