/*
 * Runs Async handlers: when posted from the main thread the call goes to a thread pool, from any
 * other thread it runs directly on the poster's thread.
 */
package com.selnotec.main.bus.poster;

import android.os.Looper;

import com.selnotec.main.bus.EventInvoker;
import com.selnotec.main.bus.SubscriberMethod;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncPoster implements Poster {

    private ExecutorService executor;

    AsyncPoster() {
        // A cached pool creates threads on demand and reuses idle ones, so pooled calls never
        // queue for a free worker and may finish in any order.
        executor = Executors.newCachedThreadPool();
    }


    @Override
    public void post(final Object subscriber, final SubscriberMethod subscriberMethod, final Object... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) { //当前在主线程，那么下面的方法会执行在另一个线程中
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    EventInvoker.invoke(subscriber, subscriberMethod, params);
                }
            });
        } else {
            EventInvoker.invoke(subscriber, subscriberMethod, params);
        }
    }
}
