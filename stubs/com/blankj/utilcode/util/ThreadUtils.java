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

    /**
     * Runs task.doInBackground() in the background, then task.onSuccess(result) or
     * task.onFail(error) on the main thread.
     */
    public static <T> void executeByCached(final SimpleTask<T> task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.doInBackground();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onSuccess(result);
                        }
                    });
                } catch (final Throwable error) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onFail(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * A background task: doInBackground() does the work, onSuccess(T) gets its result, onFail its
     * failure. Stands for utilcode's SimpleTask, which gives its base Task's onCancel a body.
     */
    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onFail(Throwable error);
    }
}
