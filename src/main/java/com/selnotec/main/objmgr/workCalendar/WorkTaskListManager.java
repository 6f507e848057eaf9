/*
 * Keeps work calendar tasks for one user and group: task lists per date for three view modes, plus
 * date hints for the visible week range. loadTasks and refreshRange send the requests. The command
 * 34 handler fills the date lists from sub 1 replies, task details from sub 2 and hints from sub
 * 22. One RemindRepeatData per remind id is shared by all three modes through taskMap, so a detail
 * reply updates it wherever it is listed. currentDayTasks points at one of those lists and is
 * re-picked when the date, the mode or the viewed date's lists change.
 */
package com.selnotec.main.objmgr.workCalendar;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.AttachmentInfo;
import com.selnotec.main.viewData.RemindRepeatData;

import java.util.ArrayList;
import java.util.Hashtable;

public class WorkTaskListManager extends ListenerHolder {
	
	/**
	 * Holds one task object per remind id, shared by all three mode maps. Nothing in this class
	 * clears it, so task details outlive group changes.
	 */
	private Hashtable<Integer, RemindRepeatData> taskMap;
	/**
	 * Per view mode, maps a date to that day's tasks by remind id. A date present with an empty
	 * list has been loaded, and an absent date has not.
	 */
	private HashList<Integer, HashList<Integer, RemindRepeatData>> tasksMode0;
	private HashList<Integer, HashList<Integer, RemindRepeatData>> tasksMode2;
	private HashList<Integer, HashList<Integer, RemindRepeatData>> tasksMode1;

	/**
	 * The week range last requested for date hints; replies for any other range are dropped.
	 */
	private int rangeStart, rangeEnd;
	private int groupId;
	private int currentDate;  // 当前查看的日期

	// 当前日期的任务
	private HashList<Integer, RemindRepeatData> currentDayTasks;
	/**
	 * Defaults to 0, and values other than 1 and 2 are treated as mode 0.
	 */
	private int viewMode;
	/**
	 * Stays -1 until set. It is stored in each new task and checked against replies.
	 */
	private int userId;

	private DateHintListener listener;
	private ArrayList<Integer> dateHints;
	
	

	public WorkTaskListManager() {
		taskMap = new Hashtable<Integer, RemindRepeatData>();
		tasksMode0 = new HashList<Integer, HashList<Integer, RemindRepeatData>>();
		tasksMode2 = new HashList<Integer, HashList<Integer, RemindRepeatData>>();
		tasksMode1 = new HashList<Integer, HashList<Integer, RemindRepeatData>>();
		dateHints = new ArrayList<Integer>();
		groupId = 0;

		currentDate = 0;
		userId = -1;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setListener(DateHintListener listener) {
		this.listener = listener;
	}

	private RemindRepeatData getOrCreateTask(int remindId,boolean isReceiveTask) {
		RemindRepeatData item = taskMap.get(remindId);
		if (item == null) {
			item = new RemindRepeatData(remindId);
			// 这里一定要插uid !!
			item.setSelectedIndex(userId);
			taskMap.put(remindId, item);
		}
		// Tasks listed by a sub 1 reply stay disabled until a sub 2 detail reply fills them and
		// enables them again.
		if (isReceiveTask) {
			item.setEnabled(false);
		}
		return item;
	}

	private HashList<Integer, RemindRepeatData> getDayTasks(int date,int viewMode) {
		HashList<Integer, HashList<Integer, RemindRepeatData>> target = tasksMode0;
		if (viewMode == 1){
			target = tasksMode1;
		}else if (viewMode  == 2){
			target = tasksMode2;
		}
		HashList<Integer, RemindRepeatData> dayTasks = target.get(date);
		// A missing date gets an empty list appended, which is how hasNoDayTasks later tells a
		// loaded empty day from an unloaded one.
		if (dayTasks == null) {
			dayTasks = new HashList<Integer, RemindRepeatData>();
			target.putLast(date, dayTasks);
		}
		return dayTasks;
	}

	public void loadTasks(BaseActivity activity) {
		TopicRequest p = TopicRequest.ofTypeAndSize(userId,groupId,currentDate);
		activity.addTask(p);
		// Fires with false right after sending, before the reply arrives.
		notifyDataChanged("1/", false);
	}

	public void setGroupId(int groupId) {
		// Only the per-date lists are dropped on a real change; the tasks in taskMap stay.
		if (this.groupId != groupId) {
			tasksMode0.clear();
			tasksMode1.clear();
			tasksMode2.clear();
			this.groupId = groupId;	
		}
	}

	public int getGroupId() {
		return groupId;
	}

	public int getCurrentDate() {
		return currentDate;
	}

	public void changeDate(BaseActivity activity, int date, boolean isFly, boolean forceRefresh) {
		this.currentDate = date;
		// The day's list is picked before the range request, so readers see the new date's tasks,
		// or null, right away.
		updateCurrentDayTasks();

		refreshRange(activity, isFly, forceRefresh);
	}

	public void refreshRange(BaseActivity activity, boolean isFly, boolean forceRefresh) {
		int[] range = TimeUtil.getWeekRange(currentDate, isFly);
		// 范围已缓存时直接使用已有的日期提示
		if (forceRefresh || rangeStart > range[0] || range[1] > rangeEnd) {
			rangeStart = range[0];
			rangeEnd = range[1];
			requestTaskDates(activity, forceRefresh);
		} else {
			if (listener != null) {
				listener.onDateHints(dateHints);
			}
		}
	}
	private void requestTaskDates(BaseActivity activity, boolean forceRefresh) {
		AppLogger.logFatal("workCalendar~", "WorkTaskListFG(refreshTaskDateHint) : " + TimeUtil.formatSeconds(currentDate, "yyyy-MM-dd HH:mm:ss") + " , "
				+ TimeUtil.formatSeconds(rangeStart, "yyyy-MM-dd HH:mm:ss") + " , " + TimeUtil.formatSeconds(rangeEnd, "yyyy-MM-dd HH:mm:ss"));
		TopicRequest p = TopicRequest.ofTwoIds(userId, rangeStart, rangeEnd);
		p.setFlag63(forceRefresh);
		activity.addTask(p);
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		if (this.viewMode == viewMode) {
			return;
		}
		this.viewMode = viewMode;
		updateCurrentDayTasks();
	}

	private void updateCurrentDayTasks() {
		switch (viewMode) {
		case 0:
			currentDayTasks = tasksMode0.get(Integer.valueOf(currentDate));
			break;
		case 1:
			currentDayTasks = tasksMode1.get(Integer.valueOf(currentDate));
			break;
		case 2:
			currentDayTasks= tasksMode2.get(Integer.valueOf(currentDate));
			break;
		default:
			currentDayTasks = tasksMode0.get(Integer.valueOf(currentDate));
		}
	}

	public boolean hasNoDayTasks() {
		// True when the date has not been loaded for the current mode. A loaded day with no tasks
		// gives false.
		return currentDayTasks == null;
	}
	
	public int getCurrentDayTaskCount() {
		return currentDayTasks == null ? 0 : currentDayTasks.size();
	}

	
	
	public int getDayTaskCount() {
		// Counts mode 0 whatever viewMode is, unlike getCurrentDayTaskCount.
		HashList<Integer, RemindRepeatData> dayTasks = tasksMode0.get(currentDate);
		return dayTasks == null ? 0 : dayTasks.size();
	}

	public RemindRepeatData getDayTask(int index) {
		if (currentDayTasks == null || index < 0 || index >= currentDayTasks.size()) {
			return null;
		}
		return currentDayTasks.getAt(index);
	}

	public RemindRepeatData openTask(BaseActivity activity, int index) {
		if (currentDayTasks == null || index < 0 || index >= currentDayTasks.size()) {
			return null;
		}

		// The task leaves only the current mode's list for this date, and the request uses the uid
		// stored in the task.
		RemindRepeatData task = currentDayTasks.removeAt(index);
		TopicRequest p = TopicRequest.ofIdAndValue(task.getSelectedIndex(), task.getRemindId());
		p.setStart(currentDate);
		p.setFlag27(true);
		activity.addTask(p);
		return task;
	}
	
	public void register(final BaseActivity activity) {
		activity.registerHandler(34, new CmdListener() {
			@Override
			public void onMessage(Message msg) {
				TopicRequest r = TopicRequest.fromBundle(msg.getData());
				switch (r.getSubCMD()) {
				case 1:
					int groupId = r.getEnd();
					// Replies for another group or user are dropped, for example ones that arrive
					// after setGroupId has switched groups.
					if (WorkTaskListManager.this.groupId == groupId && WorkTaskListManager.this.userId == r.getValue62()) {
						if (r.getFlag28()) {
							int date = r.getStart();
							HashList<Integer, RemindRepeatData> dayTasks0 = getDayTasks(date,0);
							HashList<Integer, RemindRepeatData> dayTasks1 = getDayTasks(date,1);
							HashList<Integer, RemindRepeatData> dayTasks2 = getDayTasks(date,2);
							// The date's three lists are rebuilt from scratch: pageSize ids go to
							// mode 0, total ids to mode 1 and pageIndex ids to mode 2.
							dayTasks0.clear();
							dayTasks1.clear();
							dayTasks2.clear();

							int count = r.getPageSize();
							for (int i = 0; i < count; i++) {
								int remindId = r.getLimit(i);

								RemindRepeatData task = getOrCreateTask(remindId,true);
								dayTasks0.putLast(remindId, task);

							}
							count = r.getTotal();
							for (int i = 0; i < count; i++) {
								int remindId = r.getLevel(i);

								RemindRepeatData task = getOrCreateTask(remindId,true);
								dayTasks1.putLast(remindId, task);

							}
							count = r.getPageIndex();
							for (int i = 0; i < count; i++) {
								int remindId = r.getRank(i);

								RemindRepeatData task = getOrCreateTask(remindId,true);
								dayTasks2.putLast(remindId, task);
							}
							// Only a reply for the viewed date refreshes currentDayTasks and the
							// UI; other dates are just cached.
							if (currentDate == date) {
								updateCurrentDayTasks();
								notifyDataChanged("1/", true);
							} else {
								AppLogger.logFatal("workCalendar~","WorkTaskListFG,notCurrentDate");
							}

						}
						return;
					}
					break;
				case 2:
					boolean needNotify = false;
					int size = r.getPageSize();
					int date;
					for (int i = 0; i < size; i++) {
						int remindId = r.getLimit(i);
						// The UI is told only if a detailed task is in the viewed day's list.
						if (currentDayTasks != null && currentDayTasks.containsKey(Integer.valueOf(remindId))) {
							needNotify = true;
						}
						RemindRepeatData task = getOrCreateTask(remindId,false);
						task.clearCompleted();
						task.setInterval(r.getStatus(i));
						task.setName(r.getTitle(i));
						task.setLabel(r.getLabel(i));
						task.setMaxOccurrences(r.getOwnerId(i));
						task.setStartLimit(r.getBase(i));
						task.setEndLimit(r.getBound(i));
						task.setPendingIndex(r.getKind(i));
						task.setOrderIndex(r.getIndex(i));
						UniqueList<Integer> repeatDays = null;
						int repeatDayCount = r.getCountA(i);
						// With no repeat days, null is passed instead of an empty list.
						if (repeatDayCount > 0) {
							repeatDays = new UniqueList<Integer>();
							for (int j = 0; j < repeatDayCount; j++) {
								repeatDays.add(r.getSubItem(i, j));
							}
						}
						task.setRepeatWithDays(r.getFlags(i), repeatDays);

						HashList<Integer, UniqueList<Integer>> dayValues = task.getDayValues();
						int dayValueCount = r.getExtra(i);
						// An existing map is emptied in place, so a zero count clears old values.
						// A new map is made only when values arrive.
						if (dayValues != null) {
							dayValues.clear();
						}
						if (dayValueCount > 0) {
							if (dayValues == null) {
								dayValues = new HashList<Integer, UniqueList<Integer>>();
								task.setDayValues(dayValues);
							}
							for (int j = 0; j < dayValueCount; j++) {
								int len = r.getSlot41(i, j);
								// Entries with no values are skipped, so their key is absent from
								// the map.
								if (len < 1) {
									continue;
								}
								UniqueList<Integer> dValues = new UniqueList<Integer>();
								dayValues.putLast(r.getSlot40(i, j), dValues);
								for (int k = 0; k < len; k++) {
									dValues.add(r.getNested(i, j, k));
								}
							}
						}
						int dayCompletedCount = r.getCountB(i);
						for (int j = 0; j < dayCompletedCount; j++) {
							date = r.getMapped(i, j);
							task.unmarkCompleted(date);
						}
						// Attachments are replaced by the reply's list, keyed by file id.
						task.clearItems();
						int attachmentCount = r.getSlot58(i);
						for (int j = 0; j < attachmentCount; j++) {
							int fid = r.getSlot51(i, j);
							AttachmentInfo attachment = new AttachmentInfo(fid);
							attachment.setOffset(r.getSlot52(i, j));
							attachment.setFileName(r.getText53(i, j));
							attachment.setRawUrl(r.getText54(i, j));
							attachment.setResId(r.getSlot55(i, j));
							attachment.setLength(r.getSlot56(i, j));
							attachment.setMode(r.getSlot57(i, j));
							attachment.setThumbnail(r.getText59(i, j));
							task.addItem(fid, attachment);
						}
						task.setEnabled(true);
					}
					if (needNotify) {
						notifyDataChanged("1/", true);
					}
					break;
				case 22:
					if (userId != r.getValue62()) {
						AppLogger.logInfo("workCalendar~", "WorkTaskListFG(SUB_GET_TASK_DATE_HINT)1 : " + userId + " , " + r.getValue62());
						return;
					}
					// Hints are kept only for the range last requested, so a late reply for an
					// earlier week cannot overwrite newer hints.
					if (rangeStart != r.getBase(0) || rangeEnd != r.getBound(0)) {
						AppLogger.logInfo("workCalendar~", "WorkTaskListFG(SUB_GET_TASK_DATE_HINT)2 : " + rangeStart + " , " + r.getBase(0) + " , " + rangeEnd
								+ " , " + r.getBound(0));
						return;
					}
					dateHints.clear();
					size = r.getValue65();
					AppLogger.logFatal("workCalendar~", "WorkTaskListFG(SUB_GET_TASK_DATE_HINT)date size : " + size);
					for (int i = 0; i < size; i++) {
						dateHints.add(Integer.valueOf(r.getSlot64(i)));
					}
					if (listener != null) {
						// The listener gets the dateHints field itself, which later replies clear
						// and refill.
						listener.onDateHints(dateHints);
					}
					break;
				case 23:
					// Sub 23 forces a fresh hint request for the current range.
					requestTaskDates(activity, true);
					break;
				}
			}

		});
	}

	/**
	 * Called with the current date hints both when refreshRange finds the range cached and on each
	 * accepted sub 22 reply.
	 */
	public interface DateHintListener {
		public void onDateHints(ArrayList<Integer> dateList);
	}

}
