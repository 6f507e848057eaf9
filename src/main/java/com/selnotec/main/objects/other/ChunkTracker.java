/*
 * Tracks byte progress for a parent task whose work is split into an ordered list of child pieces.
 * loadTasks or setItems fills the list, and updateSizes recomputes the running totals. Then
 * advance moves past the current piece, and setProgress records bytes inside it. Each change is
 * written into the parent TaskInfo, which is saved and queued for refresh through the background
 * manager.
 */
package com.selnotec.main.objects.other;

import android.text.TextUtils;

import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.background.NetdiskListBackground;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ChunkTracker {
	/**
	 * One piece: keyID is the child task id, pKey is the child's current code at load time, size
	 * is its weighted size in bytes, and path is its file name under the parent's temp path.
	 */
	public static class ChunkInfo {
		public final String keyID;
		public final String pKey;
		public final long size;
		public String path = "";
		public String tag = "";
		public String tag2 = "";
		public ChunkInfo(String taskID, String prev, long value, String content) {
			keyID = taskID;
			pKey = prev;
			size = value;
			path = content;
		}
		@Override
		public String toString() {
			return "[ keyID="+keyID+", pKey="+pKey+", size="+size+", path="+path+"]";
		}
	}
	private int offsetIndex = 0;
	private long offsetSize = 0;
	private long okSize = 0;		//only Done piece size
	private long size = 0;
	private long totalSize = 0;		//total piece size
	private long totalNetSize = 0;	//match the file size
	private HashList<String, ChunkInfo> items = null;
	private NetdiskListBackground taskManager = null;
	private TaskInfo info = null;
	
	public ChunkTracker(NetdiskListBackground manager, TaskInfo currentTask) {
		taskManager = manager;
		info = currentTask;
	}
	
	public void setOffset(int index, long size) {
		offsetIndex = index;
		offsetSize = size;
	}
	
	public int getOffsetIndex() {return offsetIndex;}
	
	public long getOffsetSize() {return offsetSize;}
	
	public void loadTasks(HashList<String, TaskInfo> tasks) {
		if(tasks == null) return;
		HashList<String, TaskInfo> sortedTasks = orderTasks(tasks);
		items = new HashList<String, ChunkInfo>();
		for(int i = 0; i < sortedTasks.size(); i++) {
			TaskInfo task = sortedTasks.getAt(i);
			//every item counts 10 bytes on top of its file size
			ChunkInfo ci = new ChunkInfo(task.getTaskId(), task.getCurrentCode(), (task.getKind() == 0 ? task.getFileSize() : 0)+10, "");
			items.putLast(task.getTaskId(), ci);
			// This runs inside the loop, so the position is reset to the first piece only when at
			// least one piece is added.
			setOffset(0, 0);
		}
		updateSizes();
	}
	
	private HashList<String, TaskInfo> orderTasks(HashList<String, TaskInfo> tasks) {
		HashList<String, TaskInfo> ret = new HashList<String, TaskInfo>();
		HashList<String, List<String>> groups = new HashList<String, List<String>>();
		for(int i = 0; i < tasks.size(); i++) {
			TaskInfo task = tasks.getAt(i);
			// Each child inherits the parent's autoStart. setState re-applies the child's own
			// state, and for state 0 or -1 this replaces currentCode with a fixed status code
			// before the grouping below reads it.
			task.setAutoStart(info.isAutoStart());
			task.setState(task.getState());
			List<String> group = groups.get(task.getCurrentCode());
			if(group == null) {
				group = new LinkedList<String>();
				groups.putLast(task.getCurrentCode(), group);
			}
			group.add(task.getTaskId());
		}
		// Children whose code equals the parent's id come first, in input order.
		List<String> group = groups.get(info.getTaskId());
		if(group != null) {
			for(String childID : group)
				ret.putLast(childID, tasks.get(childID));
		}
		// ret grows while this loop runs, so the walk is breadth-first. Only kind 1 entries have
		// their children appended, and containsKey stops an id from being added twice. Tasks not
		// reachable from the parent are left out.
		for(int i = 0; i < ret.size(); i++) {
			TaskInfo task = ret.getAt(i);
			if(task.getKind() == 0) continue;
			if(task.getKind() != 1) continue;
			List<String> groupNext = groups.get(task.getTaskId());
			if(groupNext == null) continue;
			for(String childID : groupNext) {
				if(ret.containsKey(childID)) continue;
				ret.putLast(childID, tasks.get(childID));
			}
		}
		return ret;
	}
	
	public void setItems(HashList<String, ChunkInfo> tasks) {
		items = tasks;
		updateSizes();
	}
	
	public HashList<String, ChunkInfo> getItems() {
		return items;
	}
	
	/**
	 * Recomputes all totals from scratch, and pieces before offsetIndex count as done. Example:
	 * sizes 110, 60 and 10 with offsetIndex 1 give totalSize 180, totalNetSize 150, okSize 100 and
	 * size 110.
	 */
	private void updateSizes() {
		if(items == null) return;
		resetSizes();
		for(int i = 0; i < items.size(); i++) {
			ChunkInfo ci = items.getAt(i);
			totalSize += ci.size;
			totalNetSize += ci.size - 10;
			if(i < offsetIndex) {
				okSize += ci.size - 10;
				size += ci.size;
			}
		}
		// The net total is written back as the file size only when the parent has no size yet and
		// the net total is nonzero.
		if(info.getFileSize() == 0 && info.getFileSize() != getTotalNetSize()) {
			info.setFileSize(getTotalNetSize());
			info.setStartOffset(getOkSize());
			info.save();
			taskManager.queueRefresh(info.getTaskId());
		}
	}
	
	public boolean isFinished() {
		return offsetIndex >= items.size();
	}
	
	public TaskInfo getInfo() {return info;}
	
	public ChunkInfo getCurrentItem() {
		return isFinished() ? null : items.getAt(offsetIndex);
	}
	
	public ChunkInfo getItem(String key) {
		return items.get(key);
	}
	
	private long getOkSize() {
		return okSize + offsetSize;
	}
	
	private long getTotalNetSize() {
		return totalNetSize;
	}

	public long getDoneSize() {
		return size + offsetSize;
	}
	
	private long getTotalSize() {
		return totalSize;
	}

	/**
	 * Does nothing once finished. The finished piece's bytes move from the partial offset into the
	 * totals. With removePreviousTask, its file under the parent's temp path is deleted.
	 */
	public void advance(boolean removePreviousTask) {
		if(isFinished()) return;
		ChunkInfo ci = getCurrentItem();
		offsetIndex++;
		offsetSize = 0;
		okSize += ci.size - 10;
		size += ci.size;
		if(removePreviousTask) {
			String path = info.getTempPath();
			if(!TextUtils.isEmpty(path))
				FileUtil.deleteFile(path + File.separator + ci.path);
		}
		info.setStartOffset(getOkSize());
		info.save();
		taskManager.queueRefresh(info.getTaskId());
	}
	
	/**
	 * totalBytes is not read. The percent uses weighted sizes: with a total of 180, 110 done and
	 * currentBytes 30, it is 140*100/180 = 77, while startOffset becomes 100+30 = 130.
	 */
	public void setProgress(long currentBytes, long totalBytes) {
		@SuppressWarnings("unused")
		long stemSize = getDoneSize();
		offsetSize = currentBytes;
		long curSize = getDoneSize();
		info.setStartOffset(getOkSize());
		info.updatePercent(curSize, getTotalSize());
		taskManager.queueRefresh(info.getTaskId());
	}
	
	private void resetSizes() {
		okSize = 0;
		size = 0;
		totalSize = 0;
		totalNetSize = 0;
	}
	
	public String describeState() {
		return "[childCount="+items.size()+", offsetIndex="+offsetIndex+", offsetSize="+offsetSize+", allOKSize="+okSize+"]";
	}
}
