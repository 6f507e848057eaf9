/*
 * Worker thread for a TaskManager. Each loop pass calls the manager's dispatchNext and hands its
 * result back to BaseLoopThread. It logs its start and end with the thread index and a bracketed
 * name tag.
 */
package com.selnotec.main.task.taskMgr;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BaseLoopThread;

public class HandleTaskLoop extends BaseLoopThread {
    private TaskManager manager=null;
	private int index=0;
	private String tag="";

    public HandleTaskLoop(TaskManager mgr, int idIndex, String name, int interval) {
        super(true);
        manager=mgr;
		setInterval(interval);
		index=idIndex;
		tag="("+name+")";
    }
    
    @Override
    public boolean start(){
        boolean result=super.start();

		if(result)
			AppLogger.logInfo("HandleTaskLoop,start task thread"+index+tag);
		return result;
    }
    
    @Override
    protected boolean runOnce(){
        // False when the pending queue was empty at the time of polling.
        return manager.dispatchNext();
    }
    
    @Override
    protected void onLoopStart(){
		
	}
    
    @Override
    protected void onLoopFinish(){
        AppLogger.logInfo("HandleTaskLoop,end task thread"+index+tag);
    }
}
