package com.selnotec.main.core;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.ObjectManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sessions and contacts whose data changed while no screen needed them at once. Each key is kept
 * once (its flag says whether the dense form is sent); keys marked dirty are also written to the
 * database. flush saves the dirty ones in one transaction and sends every kept object to the
 * screens, then forgets them.
 */
public class ObjectRecorder {
    private final LinkedHashMap<String, Boolean> pending = new LinkedHashMap<>();
    private final ArrayList<String> dirty = new ArrayList<>();

    /** Keeps the key for the next flush (sent in the normal form). */
    public synchronized void addKey(String hashKey) {
        addKeyWithFlag(hashKey, false);
    }

    /** Keeps the key; a dense flag stays set once given. */
    public synchronized void addKeyWithFlag(String hashKey, boolean dense) {
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        Boolean old = pending.get(hashKey);
        pending.put(hashKey, (old != null && old) || dense);
    }

    /** Keeps the key and saves its object to the database at the next flush. */
    public synchronized void markDirty(String hashKey) {
        addKey(hashKey);
        if (!TextUtils.isEmpty(hashKey) && !dirty.contains(hashKey)) {
            dirty.add(hashKey);
        }
    }

    /** A session changed while the screens were away: saved and sent at the next flush. */
    public void recordSession(CoService service, String hashKey) {
        markDirty(hashKey);
    }

    /** The friend with this id changed (saved and sent at the next flush). */
    public void recordSession(int friendId) {
        markDirty(ChatTarget.makeHashKey(0, friendId));
    }

    /** Saves and sends what was kept. */
    public void recordSession(CoService service) {
        flush(service);
    }

    public synchronized boolean isEmpty() {
        return pending.isEmpty();
    }

    /** Saves the dirty objects, sends all kept ones to the screens and forgets them. */
    public void flush(CoService service) {
        ArrayList<String> save;
        ArrayList<Map.Entry<String, Boolean>> send;
        synchronized (this) {
            save = new ArrayList<>(dirty);
            send = new ArrayList<>(pending.entrySet());
            dirty.clear();
            pending.clear();
        }
        ObjectManager objectManager = service.getObjectManager();
        if (objectManager == null) {
            return;
        }
        if (!save.isEmpty()) {
            objectManager.replaceObjectsByKeys(save);
        }
        for (Map.Entry<String, Boolean> e : send) {
            try {
                ChatTarget target = objectManager.getObjectByKey(e.getKey());
                if (target != null) {
                    target.flushMessage(e.getValue());
                }
            } catch (RuntimeException ex) {
                AppLogger.logError("ObjectRecorder", "flush " + e.getKey() + ": " + ex);
            }
        }
    }

    /** Forgets everything (logout). */
    public synchronized void clear() {
        pending.clear();
        dirty.clear();
    }
}
