package com.selnotec.main.task.taskMgr;

import android.content.Context;

/**
 * The key identifies the task in both queues of a TaskManager; a second task with the same key is
 * rejected.
 */
public abstract class BaseTask {
	private String key="";
	protected TaskStarter starter=null;// 标记是否启动

	public BaseTask(String key) {
		this.key=key;
		starter=new TaskStarter();
	}
	
	public String getKey(){
		return key;
	}

	/**
	 * Managers call stop() on running tasks in cancel and stopRunning; it only sets the starter
	 * flag.
	 */
	public void stop(){
		starter.stop();
	}

	protected boolean isStopped(){
		return starter.isStopped();
	}

	abstract public void execute();
	abstract public void attach(Context context);
}
