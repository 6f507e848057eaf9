/*
 * Picks the Poster for a handler's ThreadMode, falling back to a direct call on the posting
 * thread.
 */
package com.selnotec.main.bus.poster;

import com.selnotec.main.bus.EventInvoker;
import com.selnotec.main.bus.SubscriberMethod;
import com.selnotec.main.bus.ThreadMode;

import java.util.HashMap;

public class PosterDispatcher implements Poster {

    private HashMap<ThreadMode, Poster> posters;

    public PosterDispatcher() {
        // NotifyThread has no entry here, so the null branch in post is what runs those handlers
        // synchronously on the caller's thread.
        posters = new HashMap<>();
        posters.put(ThreadMode.Async, new AsyncPoster());
        posters.put(ThreadMode.MainThread, new MainThreadPoster());
    }
    @Override
    public void post(Object subscriber, SubscriberMethod subscriberMethod, Object... params) {
        Poster poster = posters.get(subscriberMethod.getThreadMode());
        if (poster != null) {
            poster.post(subscriber, subscriberMethod, params);
        } else {
            EventInvoker.invoke(subscriber, subscriberMethod, params);
        }
    }
}
