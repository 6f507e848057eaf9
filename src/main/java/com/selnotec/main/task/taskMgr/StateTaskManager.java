/*
 * Task manager for StateTaskItem tasks. The constructor passes no mode to the superclass, so mode
 * stays 0 and plain submit puts new tasks at the head of the queue.
 */
package com.selnotec.main.task.taskMgr;

import android.content.Context;

import com.selnotec.main.misc.AppLogger;

public class StateTaskManager extends TaskManager {

	public StateTaskManager(Context ctx, int threadCount, String name, int interval, int mode) {
		super(ctx, threadCount, name, interval);
	}
	
	@Override
	@Deprecated
	public void submit(BaseTask task) {
        // Null tasks and tasks that are not StateTaskItem are ignored without logging.
        if(task==null || !(task instanceof StateTaskItem))
            return;
        AppLogger.logInfo("StateTaskMgr, 添加任务, task="+task+", key="+task.getKey());
        super.submit(task);
	}
	
	/**
	 * Empties the queue, then sets state 3 on every running item, which also stops its starter. It
	 * then starts the loops, and startLoops clears the queue once more.
	 */
	public void pollPending(){
		clearPending();

		for(int i=0;i<runningTasks.size();i++){
			(((StateTaskItem)runningTasks.getAt(i))).setState(3);
		}

		startLoops();
	}

	@Override
	public boolean contains(String key){
		if(key==null)
			return false;
		if(pendingTasks.containsKey(key))
			return true;
		if (runningTasks.containsKey(key))
			return true;
		return false;
	}
}
