/*
 * Runs MainThread handlers on the main thread: directly when already there, otherwise queued
 * through a Handler bound to the main Looper.
 */
package com.selnotec.main.bus.poster;

import android.os.Handler;
import android.os.Looper;

import com.selnotec.main.bus.EventInvoker;
import com.selnotec.main.bus.SubscriberMethod;

public class MainThreadPoster implements Poster {

    private Handler handler;

    MainThreadPoster() {
        // Binding to the main Looper rather than the current thread's lets this poster be built on
        // any thread; queued calls run later, after post has returned and released its lock.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(final Object subscriber, final SubscriberMethod subscriberMethod, final Object... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) { //当前在主线程，无需post，直接执行
            EventInvoker.invoke(subscriber, subscriberMethod, params);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventInvoker.invoke(subscriber, subscriberMethod, params);
                }
            });
        }
    }

}
