/*
 * Stand-in for utilcode's ThreadUtils (com.blankj:utilcode, not usable here: see FileUtils). Runs
 * a task on a background thread and reports its result on the main thread.
 */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Runs task.a() in the background, then task.a(result) or task.a(error) on the main thread. */
    public static <T> void a(final a<T> task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.a();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            task.a(result);
                        }
                    });
                } catch (final Throwable error) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            task.a(error);
                        }
                    });
                }
            }
        });
    }

    /** A background task: a() does the work, a(T) gets its result, a(Throwable) its failure. */
    public abstract static class a<T> {
        public abstract T a() throws Throwable;

        public abstract void a(T result);

        public abstract void a(Throwable error);
    }
}
