package com.selnotec.main.core;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.ChatSessionEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Messages waiting on a transfer: the web files being forwarded to chats (kind 1, keyed by the
 * file's key id, loaded from the forwarding table at start) and the results that finish them.
 * The server's forward results and the upload results are handed to the listeners (the web file
 * list, the chat screens' helpers); results that come before any listener is registered wait
 * until flush, which runs once the local data is loaded.
 */
public class MsgHandler {
    /** Kind of the web file forwarding entries. */
    public static final int KIND_WEB_FILE_FORWARD = 1;

    /** Told of the transfers' results. */
    public interface Listener {
        /** The server forwarded (or failed to forward) a file of a batch to the chat of hashKey. */
        void onForwardResult(boolean success, int batchId, String hashKey, int seq, String url);

        /** A file of the message with this fingerprint finished uploading (extra: the url or the server's text). */
        void onUploadResult(boolean success, String fingerprint, String extra);
    }

    private final HashMap<Integer, LinkedHashMap<String, ChatSessionEntry>> entries = new HashMap<>();
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean ready = false;

    public synchronized void putEntry(int kind, String key, ChatSessionEntry entry) {
        LinkedHashMap<String, ChatSessionEntry> map = entries.get(kind);
        if (map == null) {
            map = new LinkedHashMap<>();
            entries.put(kind, map);
        }
        map.put(key, entry);
    }

    public synchronized ChatSessionEntry getEntry(int kind, String key) {
        LinkedHashMap<String, ChatSessionEntry> map = entries.get(kind);
        return map == null ? null : map.get(key);
    }

    public synchronized ChatSessionEntry removeEntry(int kind, String key) {
        LinkedHashMap<String, ChatSessionEntry> map = entries.get(kind);
        return map == null ? null : map.remove(key);
    }

    public synchronized List<ChatSessionEntry> getEntries(int kind) {
        LinkedHashMap<String, ChatSessionEntry> map = entries.get(kind);
        return map == null ? new ArrayList<ChatSessionEntry>() : new ArrayList<>(map.values());
    }

    /** The forwards saved in the database (null for none). */
    public void loadEntries(List<ChatSessionEntry> saved) {
        if (saved == null) {
            return;
        }
        for (ChatSessionEntry entry : saved) {
            putEntry(KIND_WEB_FILE_FORWARD, String.valueOf(entry.getId()), entry);
        }
        AppLogger.logInfo("msgHandler", "loaded forwards: " + saved.size());
    }

    public synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onForwardResult(final boolean success, final int batchId, final String hashKey, final int seq, final String url) {
        AppLogger.logInfo("msgHandler", "forward result " + success + ", batch " + batchId + ", " + hashKey + ", seq " + seq);
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listenersCopy()) {
                    l.onForwardResult(success, batchId, hashKey, seq, url);
                }
            }
        });
    }

    public void notifyUploadResult(final boolean success, final String fingerprint, final String extra) {
        AppLogger.logInfo("msgHandler", "upload result " + success + ", " + fingerprint);
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listenersCopy()) {
                    l.onUploadResult(success, fingerprint, extra);
                }
            }
        });
    }

    /** The local data is loaded: results kept until now are handed on. */
    public void flush() {
        ArrayList<Runnable> run;
        synchronized (this) {
            ready = true;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
    }

    /** Logout: everything is forgotten and results wait again for the next load. */
    public synchronized void clear() {
        entries.clear();
        pending.clear();
        ready = false;
    }

    private void dispatch(Runnable r) {
        synchronized (this) {
            if (!ready) {
                pending.add(r);
                return;
            }
        }
        r.run();
    }

    private synchronized ArrayList<Listener> listenersCopy() {
        return new ArrayList<>(listeners);
    }
}
