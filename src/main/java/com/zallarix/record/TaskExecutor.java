package com.zallarix.record;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread shared by the recorders, for camera work (focus, capture) that must not
 * run on the UI thread.
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    private HandlerThread thread;
    private Handler handler;

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /** Starts the thread, or starts it again after it has quit. */
    public synchronized void start() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("RecordTaskExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void execute(Runnable task) {
        start();
        handler.post(task);
    }

    public void executeDelayed(Runnable task, long delayMs) {
        start();
        handler.postDelayed(task, delayMs);
    }
}
