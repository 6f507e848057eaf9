/*
 * Loop thread that pulls and runs tasks from one TaskQueue and quits once the queue has stayed
 * empty through LoopThread's idle budget. The interval passed in is the pause after each task it
 * runs.
 */
package com.zallarix.statisticscollectorlib.upload.task;

public class WorkerThread extends LoopThread {

    private TaskQueue queue = null;
    private int index = 0;
    private String tag = "";
    private boolean lowPriority = false;

    public WorkerThread(TaskQueue queue,  int index,  String tag, int interval) {
        super(true);
        this.queue = queue;
        setSleepInterval(interval);
        this.index = index;
        this.tag = "(" + tag + ")";
    }

    @Override
    public boolean start() {
        boolean ret = super.start();
        if ((thread != null) && lowPriority) {
            thread.setPriority(Thread.MIN_PRIORITY);
        }

        return ret;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected boolean dispatch() {
        // Returns false when nothing was pending, which counts against LoopThread's idle budget.
        return queue.dispatchNext();
    }

    @Override
    protected void onStop() {

    }
}
