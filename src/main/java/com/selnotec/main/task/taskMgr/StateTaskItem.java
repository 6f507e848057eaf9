/*
 * Minimal BaseTask with a null key. execute resets its state to 0, and setState with any nonzero
 * value stops its starter.
 */
package com.selnotec.main.task.taskMgr;

import android.content.Context;

public class StateTaskItem extends BaseTask{
	private  int state=0;// 0--初始状态 3--停止（运行中）

	@Override
	public void execute(){
		state=0;
	}

	@Override
	public void attach(Context ctx){

	}

	public void setState(int taskState){
		state=taskState;
		if(state!=0)
			starter.stop();
	}

    protected StateTaskItem() {
        super(null);
    }
}
