/*
 * Two-thread task manager on a CoService. Its wakeLoops does nothing while the service's handler
 * registry reports state 0 or 1, so queued tasks wait until the state changes.
 */
package com.selnotec.main.task.taskMgr;

import com.selnotec.main.core.CoService;

/**
 * 延迟加载管理器
 */
public class DelayLoadTaskManager extends TaskManager {
	public DelayLoadTaskManager(CoService service) {
		super(service, 2,"延迟加载任务",133);
	}

	@Override
	public void wakeLoops(){
		int s=((CoService)context).getHandlerRegistry().getCurrentState();
		if(s==1 || s==0)
			return;
		super.wakeLoops();
	}
	
	@Override
	public boolean dispatchNext(){// return false if no task
		return super.dispatchNext();
	}
}
