/*
 * Keeps one data-change listener per string key and lets subclasses notify the listener for a key.
 * A notify does nothing when no listener is set for that key. The map is created on the first
 * setListener call.
 */
package com.selnotec.main.objmgr.list;

import android.support.annotation.CallSuper;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public abstract class ListenerHolder {

    private HashList<String, DataChangeListener> listeners = null;

    public void setListener(String msgKey, DataChangeListener listener) {
        if (listeners == null) {
            listeners = new HashList<>();
        }
        listeners.putLast(msgKey, listener);
    }

    private DataChangeListener getListener(String msgKey) {
        if (listeners != null) {
            return listeners.get(msgKey);
        }
        return null;
    }

    public DataChangeListener removeListener(String key) {
        if (listeners != null) {
            return listeners.remove(key);
        }
        return null;
    }

    protected void notifyDataChanged(String msgKey, boolean changed) {
        DataChangeListener l = getListener(msgKey);
        if (l != null) {
            l.onDataChanged(changed);
        }
    }

    protected void notifyDataChanged(String msgKey) {
        notifyDataChanged(msgKey, true);
    }

    /**
     * notifyWithText passes -1 for both ends, notifyWithCode passes -1 as start and the code as
     * end, and notifyWithRange passes its range unchanged.
     */
    private void dispatchListener(String msgKey, int start, int end, String codeOrData) {
        DataChangeListener l = getListener(msgKey);
        if (l != null) {
            l.onItemChanged(start, end, codeOrData);
        }
    }

    protected void notifyWithText(String msgKey, String data) {
        dispatchListener(msgKey, -1, -1, data);
    }

    protected void notifyWithCode(String msgKey, int code) {
        dispatchListener(msgKey, -1, code, null);
    }

    protected void notifyWithRange(String msgKey, int start, int end) {
        dispatchListener(msgKey, start, end, null);
    }

    /**
     * Subclasses must call this from their overrides. It drops all listeners but keeps the map for
     * later setListener calls.
     */
    @CallSuper
    public void release() {
        if (listeners != null) {
            listeners.clear();
        }
    }
}
