/*
 * Single-thread manager in mode 1, so plain submit appends to the queue. startTask, cancelTask and
 * pauseTask look up a task by file identifier. A pending task is just removed, and a running
 * StatefulNetTask receives state 1, 5 or 2 respectively. The integer result tells which case
 * applied.
 */
package com.selnotec.main.task.taskMgr;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.task.wptask.StatefulNetTask;

/**
 * 该管理器负责wp的文件下载和上传
 */
public class WpDownloadUploadTaskManager extends TaskManager {


	public WpDownloadUploadTaskManager(CoService service){
		super(service,1,"WP_DOWNLOAD_UPLOAD_TASK",133,1);
	}

	/**
	 *  para fileGuid 文件唯一标识
	 *  return 0 已从等待队列移除
	 *         1 已设置运行中任务的状态
	 *         -1 执行失败 文件唯一标识为空
	 *         -2 执行失败 任务类型不支持状态切换
	 *         -3 执行失败 任务不存在
	 */
	public int startTask(String fileGuid){

		if(TextUtils.isEmpty(fileGuid))
			return -1;

		// A pending match returns 0 in all three operations, so start, cancel and pause each just
		// dequeue a waiting task.
		if(pendingTasks.remove(fileGuid) != null){
			return  0;
		}
		BaseTask task = runningTasks.get(fileGuid);
		if(task == null){
			return -3;
		}
		if(task instanceof StatefulNetTask){
			((StatefulNetTask) task).setTaskState(1);
			return 1;
		}

		return -2;
	}

	public int cancelTask(String fileGuid){

		if(TextUtils.isEmpty(fileGuid))
			return -1;

		if(pendingTasks.remove(fileGuid) != null){
			return  0;
		}

		BaseTask task = runningTasks.get(fileGuid);
		if(task == null){
			return -3;
		}

		if(task instanceof StatefulNetTask){
			((StatefulNetTask) task).setTaskState(5);
			return 1;
		}
		return -2;
	}

	public int pauseTask(String fileGuid){

		if(TextUtils.isEmpty(fileGuid))
			return -1;

		if(pendingTasks.remove(fileGuid) != null){
			return  0;
		}

		BaseTask task = runningTasks.get(fileGuid);
		if(task == null){
			return -3;
		}

		if(task instanceof StatefulNetTask){
			((StatefulNetTask) task).setTaskState(2);
			return 1;
		}
		return -2;
	}

	/**
	 * Empties the queue and sets state 3 on running StatefulNetTask entries only. Other running
	 * tasks are left untouched, and no loop is started.
	 */
	public void pollPending(){
		clearPending();
		for(int i=0;i<runningTasks.size();i++){
			BaseTask task = (runningTasks.getAt(i));
			if( task instanceof StatefulNetTask){
				((StatefulNetTask) (task)).setTaskState(3);
			}
		}

	}

	@Override
	@Deprecated
	public void cancel(String fileGuid){

	}
}
