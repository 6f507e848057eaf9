/*
 * Base for offline data stored as one string per key in OfflineDataStore: the constructor feeds
 * the stored string to the subclass's load, and save writes back whatever pack returns. create
 * maps key "1/" to pinned-session data and "2/" to message-confirmation data, returning null for
 * any other key.
 */
package com.selnotec.main.offline;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.OfflineDataStore;

public abstract class OfflineDataMgr {

    private static OfflineDataStore store;

    private final String key;

    OfflineDataMgr(CoService service, String key) {
        store = OfflineDataStore.getInstance(service);
        this.key = key;
        // load runs here, before subclass field initializers, so subclasses must build their
        // fields inside load; an initializer would run afterwards and overwrite what load read.
        load(store.getValue(key));
    }

    public static OfflineDataMgr create(CoService service, String key) {
        switch (key) {
            case "1/":
                return new OfflineToppingDataMgr(service);
            case "2/":
                return new OfflineMsgConfirmMgr(service);
        }
        return null;
    }

    protected abstract void load(String data);

    protected abstract String pack();

    void save() {
        store.putValue(key, pack());
    }

    public abstract void merge(CoService service);

    public abstract void put(Object... objs);

    public abstract void delete(Object... objs);
}
