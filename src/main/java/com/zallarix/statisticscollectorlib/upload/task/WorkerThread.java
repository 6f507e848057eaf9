package com.zallarix.statisticscollectorlib.upload.task;

public class WorkerThread extends LoopThread {

    private TaskQueue queue = null;
    private int index = 0;
    private String tag = "";
    private boolean highPriority = false;

    public WorkerThread(TaskQueue q,  int i,  String t, int interval) {
        super(true);
        queue = q;
        setSleepInterval(interval);
        index = i;
        tag = "(" + t + ")";
    }

    @Override
    public boolean start() {
        boolean ret = super.start();
        if ((thread != null) && highPriority) {
            thread.setPriority(1);
        }

        return ret;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected boolean dispatch() {
        return queue.dispatchNext();
    }

    @Override
    protected void onStop() {

    }
}
