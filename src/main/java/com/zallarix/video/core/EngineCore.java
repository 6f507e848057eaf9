package com.zallarix.video.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video engine's event thread: VideoTcpClient's listener calls run on it one after another,
 * in the order they were posted.
 */
public final class EngineCore {
    private static EngineCore instance;
    private ExecutorService executor;

    private EngineCore() {
    }

    public static synchronized EngineCore getInstance() {
        if (instance == null) {
            instance = new EngineCore();
        }
        return instance;
    }

    /** Starts the event thread; later calls keep the running one. */
    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
