/*
 * Keeps callback lists keyed by a hash key: register lazily creates the map and appends, and
 * notifyAll runs that key's callbacks in registration order with the given activity, doing nothing
 * when none exist.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.Callback;
import com.selnotec.main.misc.HashList;

import java.util.ArrayList;

public class WebFileCallbacks {

    private HashList<String, ArrayList<Callback>> callbacks = null;

    public void notifyAll(BaseActivity activity, String hashKey) {
        if (callbacks == null) {
            return;
        }
        if (callbacks.containsKey(hashKey)) {
            for (Callback cb : callbacks.get(hashKey)) {
                cb.invoke(activity);
            }
        }
    }

    public void register(String hashKey, Callback callback) {
        if (callbacks == null) {
            callbacks = new HashList<>();
        }
        if (!callbacks.containsKey(hashKey)) {
            callbacks.putLast(hashKey, new ArrayList<>());
        }
        ArrayList<Callback> cbList = callbacks.get(hashKey);
        // Duplicates are not filtered, so a callback registered twice runs twice.
        cbList.add(callback);
    }
}
