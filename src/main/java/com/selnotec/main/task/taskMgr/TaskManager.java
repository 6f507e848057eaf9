/*
 * Runs keyed BaseTask objects on a fixed array of HandleTaskLoop threads. Submitting places a task
 * in the pending HashList, at the head or tail by position or mode, and wakes a loop. Each loop
 * pass calls dispatchNext, which moves the head task into runningTasks and executes it. It then
 * posts the task to a MessageDispatcher whose callback calls attach and removes the task from
 * runningTasks. addTask refuses a key while it is pending or running.
 */
package com.selnotec.main.task.taskMgr;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.IndexedDataCallback;
import com.selnotec.main.misc.MessageDispatcher;
import com.selnotec.main.task.callback.Matcher2;

public class TaskManager {
	Context context=null;
	HashList<String,BaseTask> pendingTasks=null;
	HashList<String,BaseTask> runningTasks=null;
	private int threadCount=0;
	private HandleTaskLoop[] loops=null;
	private MessageDispatcher handler=null;
	private int mode=0;// 0--新任务放在等待队列首部 1--新任务放在等待队列尾部

	public TaskManager(Context ctx, int threadCount, String name, int interval, int mode){
		this(ctx,threadCount,name,interval);
		this.mode=mode;
	}
	
	public TaskManager(Context ctx, int threadCount, String name, int interval){
		this.context=ctx;
		this.threadCount=threadCount;
		// A count of 0 is raised to 1, so at least one loop exists.
		if(this.threadCount==0)
			this.threadCount=1;
		pendingTasks=new HashList<String,BaseTask>();
		runningTasks=new HashList<String,BaseTask>();
		loops=new HandleTaskLoop[this.threadCount];
		for(int i=0;i<this.threadCount;i++){
			loops[i]=new HandleTaskLoop(this,i,name,interval);
		}
		handler=new MessageDispatcher();
		handler.register(new IndexedDataCallback(){
			@Override
			public void onItemEvent(int msgType, int dataType, Object data){
				onTaskDone((BaseTask)data);
			}
		});
		
	}
	
	public void submit(BaseTask task){
		addTask(task,0);
		wakeLoops();
	}
	
	public void submitFirst(BaseTask task){
		addTask(task,1);
		wakeLoops();
	}
	
	public void submitLast(BaseTask task){
		addTask(task,-1);
		wakeLoops();
	}
	
	void wakeLoops(){//每个只要启动成功，就直接break
		for(int i=0;i<threadCount;i++){
			if(loops[i].start())
				break;
		}
	}
	
	public boolean dispatchNext(){// return false if no task
		BaseTask task;
		synchronized(this){
			// Polling and the running put share one lock, so a dispatched key is never absent from
			// both lists and a concurrent addTask of the same key is refused.
			task=pollPending();
			if(task==null)
				return false;
			
			// Like poll and add, this put is done under the manager lock.
			runningTasks.putLast(task.getKey(), task);
		}
		// execute runs on the loop thread outside the lock, so other loops can dispatch meanwhile.
		// The task stays in runningTasks until onTaskDone runs.
		task.execute();
        handler.sendMessage(0,0,0,task);
		return true;
	}
	
	private void onTaskDone(BaseTask task){
		// attach runs before the removal, so contains still reports the key and a resubmission is
		// refused until attach returns.
		task.attach(context);
		synchronized(this){
			runningTasks.remove(task.getKey());
		}
	}
	
	synchronized void clearPending(){
		pendingTasks.clear();
	}
	
	/**
	 * Running tasks are signalled through stop(), which sets their starter flag.
	 */
	void stopRunning(){    // 停止正在运行的任务
	    synchronized(this){
            for(int i=0;i<runningTasks.size();i++){
                runningTasks.getAt(i).stop();
            }
        }
	}

	public void startLoops(){
		clearPending();
		for(int i=0;i<threadCount;i++){
			loops[i].start();
		}
	}
	
	public void stopLoops(){
		clearPending();
		for(int i=0;i<threadCount;i++){
			loops[i].cancel();
		}
	}
	
	public void setRunning(boolean running){
		clearPending();
		stopRunning();
		for(int i=0;i<threadCount;i++){
			if(running)
				loops[i].stopAndJoin();
			else
				loops[i].cancel();
		}
	}

	synchronized boolean addTask(BaseTask task, int position){// 1--放在首部 -1--放在尾部 0--按mode决定
		// Example: with mode 1 and position 0, the task goes through putLast. Position 1 always
		// uses putFirst. A key that is already pending or running returns false and leaves both
		// lists unchanged.
		String key=task.getKey();
		if (pendingTasks.containsKey(key) || runningTasks.containsKey(key))
			return false;
		if(position>0 || (position==0 && mode==0))
			pendingTasks.putFirst(key,task);
		else if (position<0 || (position==0 && mode==1))
			pendingTasks.putLast(key,task);
		else
			pendingTasks.putLast(key,task);
		return true;
	}

	public boolean contains(String key){
		if(TextUtils.isEmpty(key))
			return false;
		if (pendingTasks.containsKey(key))
			return true;
		if(runningTasks.containsKey(key))
			return true;
		return false;
	}
	
	private synchronized BaseTask pollPending(){
	    if(pendingTasks.size()==0)
	        return null;
	    return pendingTasks.removeFirst();
	}
	
	public synchronized void cancel(String key){
		// A pending task is simply dropped. A running task is only signalled via stop and stays
		// listed until its onTaskDone.
		if (pendingTasks.containsKey(key)){
			pendingTasks.remove(key);
        }
		if (runningTasks.containsKey(key)){
            runningTasks.get(key).stop();
        }
	}
	
	public void forEachTask(Matcher2<BaseTask> matcher){
		// Visits pending tasks and then running tasks, each from the highest index down. The
		// matcher's return value is ignored.
		for(int i=pendingTasks.size()-1;i>=0;i--){
			matcher.matches(pendingTasks.getAt(i));
		}
		for(int i=runningTasks.size()-1;i>=0;i--){
			matcher.matches(runningTasks.getAt(i));
		}
	}
}
