package com.selnotec.main.core;

import com.selnotec.main.misc.Callback;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Screen lifecycle events for whoever keeps things per screen (MainApp.getLifecycleTracker): a
 * callback registered for an event ("onDestroy") is called with the screen when a screen has it.
 */
public class LifecycleTracker {

    private final Hashtable<String, ArrayList<Callback>> listeners = new Hashtable<>();

    public synchronized void registerListener(String event, Callback callback) {
        ArrayList<Callback> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        list.add(callback);
    }

    /** Calls the event's callbacks with the arguments (the screen first). */
    public void dispatch(String event, Object... args) {
        ArrayList<Callback> list;
        synchronized (this) {
            list = listeners.get(event);
            if (list == null) {
                return;
            }
            list = new ArrayList<>(list);
        }
        for (Callback callback : list) {
            callback.invoke(args);
        }
    }
}
