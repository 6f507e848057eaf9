/*
 * Task manager that accepts only StateTask entries and controls them by writing state codes
 * instead of calling stop. Its addTask logs and refuses any other task type, and its cancel does
 * nothing. stopRunning sets state 3 on every running task, and any nonzero setState also trips the
 * task's starter flag.
 */
package com.selnotec.main.task.taskMgr;

import android.content.Context;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.task.callback.Matcher2;

public class CcStateTaskManager extends TaskManager {
	public CcStateTaskManager(Context ctx, int threadCount,String name,int interval,int mode){
		super(ctx,threadCount,name,interval,mode);
	}

	@Override
	protected synchronized boolean addTask(BaseTask task,int position){
		if (!(task instanceof StateTask)){
			AppLogger.logError("errorPoint","CCStateTaskManager, addList error, taskKey="+task.getKey());
			return false;
		}

		return super.addTask(task,position);
	}
	
	@Override
	protected void stopRunning(){
		synchronized(this){
			for(int i=0;i<runningTasks.size();i++){
				((StateTask)runningTasks.getAt(i)).setState(3);
			}
		}
	}

	@Override
	@Deprecated
	public void cancel(String key){
	}

	/**
	 * Returns {found, changed}. Dequeuing a pending task sets only index 0. A running task still
	 * in state 0 takes the new state and sets both. Passing state 0 changes nothing.
	 */
	public boolean[] changeState(int state,String key){
		boolean[] result=new boolean[]{false,false};
		if(state==0)
			return result;
		if(pendingTasks.containsKey(key)){
			result[0]=true;
			pendingTasks.remove(key);
		}
		StateTask st=(StateTask)runningTasks.get(key);
		if(st!=null && st.getState()==0){
			st.setState(state);
			result[1]=true;
            result[0]=true;
            return result;
        }
		return result;
	}
	
	public void updateMatching(int newState,Matcher2<StateTask> matcher){
		if(newState==0 || matcher==null)
			return;
		// Iterates back to front so that removeAt does not skip entries.
		for(int i=pendingTasks.size()-1;i>=0;i--){
			if(matcher.matches((StateTask)pendingTasks.getAt(i)))
				pendingTasks.removeAt(i);
		}
		
		for(int i=runningTasks.size()-1;i>=0;i--){
			if(matcher.matches((StateTask)runningTasks.getAt(i)))
				((StateTask)runningTasks.getAt(i)).setState(newState);
		}
	}
}
