package com.selnotec.main.task.taskMgr;

/**
 * 带状态的任务，状态被设为非0时标记为已启动。
 */
public abstract class StateTask extends BaseTask{
	protected int state=0;// 0--初始状态 3--停止（运行中）

	protected StateTask(String key) {
		super(key);
		state = 0;
	}

	/**
	 * Setting 0 does not clear the starter flag once it has been set.
	 */
	public void setState(int taskState){
		state=taskState;
		if(state!=0)
			starter.stop();
	}

	public int getState(){
		return state;
	}

	@Override
	public void stop(){
		// The state is set before starter.stop() runs, so a listener already sees 3.
		state=3;
		super.stop();
	}

	@Override
	public boolean isStopped(){
		return state!=0 || super.isStopped();
	}
}
