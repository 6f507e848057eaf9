package com.zallarix.statisticscollectorlib.upload.task;

/**
 * A worker with its own thread: start() runs it, dispatch() does one piece of its work.
 */
public abstract class ThreadBase {
    protected Thread thread = null;

    public abstract boolean start();

    protected abstract boolean dispatch();
}
