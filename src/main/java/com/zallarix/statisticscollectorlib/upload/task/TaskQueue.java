/*
 * Holds named tasks waiting to run and runs them on a fixed set of worker threads. submit queues a
 * task and starts a worker. Each worker calls dispatchNext, which moves the next pending task into
 * running and runs it on that worker. The task is then posted through MessageDispatcher, so
 * complete calls stop and removes it on the main thread. A name cannot be queued again until that
 * completion message is handled.
 */
package com.zallarix.statisticscollectorlib.upload.task;

import com.zallarix.statisticscollectorlib.util.OrderedCache;

public class TaskQueue {
    protected OrderedCache<String, Task> pending = null;

    private int threadCount = 0;
    private WorkerThread workers[] = null;
    private MessageDispatcher dispatcher = null;
    private int mode = 0;

    protected OrderedCache<String, Task> running = null;

    public TaskQueue(int count, String tag, int threadInterval) {
        threadCount = count;
        // A count of zero becomes one worker; negative counts are not adjusted.
        if (threadCount == 0) {
            threadCount = 1;
        }

        pending = new OrderedCache<String, Task>();
        workers = new WorkerThread[threadCount];

        for (int i = 0; i < threadCount; ++i) {
            workers[i] = new WorkerThread(this, i, tag, threadInterval);
        }

        dispatcher = new MessageDispatcher();
        // Registered first, so it gets index 0, which matches the send(0, ...) in dispatchNext.
        dispatcher.addListener(new VoiceExCallback(){
            @Override
            public void onMessage(int arg1, int arg2, Object obj) {
                complete((Task) obj);
            }

        });

        running = new OrderedCache<String, Task>();
    }

    /**
     * The enqueue result is ignored: a duplicate name is dropped silently, yet workers are still
     * started.
     */
    public void submit(Task task) {
        enqueue(task, 0);
        startWorkers();
    }

    /**
     * Starts only the first worker that is not already running, then stops looking.
     */
    protected void startWorkers() {
        for (int i = 0; i < threadCount; ++i) {
            if (workers[i].start()) {
                break;
            }
        }
    }

    public boolean dispatchNext() {
        Task task = takeNext();
        if (task == null) {
            return false;
        }

        running.put(task.getName(), task);
        task.run();
        dispatcher.send(0, 0, 0, task);

        return true;
    }

    protected void complete(Task task) {
        task.stop();
        running.remove(task.getName());
    }


    /**
     * Positive priority puts a task at the front and negative at the back. With mode left at 0,
     * submit's priority 0 also goes to the front, so the most recently submitted task runs first.
     */
    protected synchronized boolean enqueue(final Task task, final int priority) {
        String name = task.getName();
        if (pending.containsKey(name) || running.containsKey(name)) {
            return false;
        }

        if ((priority > 0) || ((priority == 0) && (mode == 0))) {
            pending.putFirst(name, task);
        } else if ((priority < 0) || ((priority == 0) && (mode == 1))) {
            pending.put(name, task);
        } else {
            pending.put(name, task);
        }


        return true;
    }

    /**
     * Synchronized with enqueue so each pending task is taken by one worker only.
     */
    protected synchronized Task takeNext() {
        if (pending.size() == 0) {
            return null;
        }

        return pending.poll();
    }
}
