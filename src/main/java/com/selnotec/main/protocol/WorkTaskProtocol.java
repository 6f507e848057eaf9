/*
 * Encodes work-task requests for protocol 2050 and decodes their replies, updating cached tasks
 * and posting messages through the service. Each static sender fetches the registered instance,
 * writes its arguments into that instance's fields and calls sendCommand. writeCommandBody then
 * serializes those fields for the chosen sub-command, and onRespond dispatches on a sub-id byte
 * read from the reply. Reply handlers read the same fields, such as task, rangeStart or
 * modifyType, so they see whatever the most recent sender stored, and a second send before a reply
 * replaces them. Times go to the server through TimeUtil.toGmt8Time and come back through
 * fromGmt8Time.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.task.EnterpriseWorkTaskData;
import com.selnotec.main.objects.task.WorkTask;
import com.selnotec.main.objects.task.WorkTaskDateCache;
import com.selnotec.main.objmgr.background.WorkTaskBgHandler;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.WorkTaskRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds request parameters in instance fields between a send and its reply. None of them are reset
 * after a send, so a sender that skips a field leaves the value from an earlier call.
 */
public class WorkTaskProtocol extends RequestProtocol{
	
	/**
	 * Each sub-command code is written as the request's sub-command and also matched against the
	 * sub-id byte at the head of a reply. Code 9 has no case in writeCommandBody, so its request
	 * carries an empty body.
	 */
	private static final int TASK_CREATE			= 1; // 创建
	private static final int TASK_DELETE			= 2; // 删除
	private static final int TASK_LIST_QUERY		= 3; // 工作任务列表查询
	private static final int TASK_DETAIL_QUERY		= 4; // 工作任务详情查询
	private static final int TASK_MODIFY			= 5; // 修改
	private static final int TASK_RECORD_QUERY		= 6; // 查询记录
	private static final int TASK_REMIND_MEMBERS	= 7; // 任务提醒
	private static final int TASK_MODIFY_PARAMETER	= 8; // 修改日程参数
	private static final int TASK_QUERY_PARAMETER	= 9; // 查询日程参数
	private static final int TASK_DELETE_ATTACH		= 13; // 删除附件
	private static final int GET_WANG_PAN_PARAMETER = 11; // 获取网盘参数
	private static final int GET_WANG_PAN_URL		= 14; // 获取网盘url
	private static final int GET_DATE_CACHE			= 15; // 获取任务日期缓存

	/**
	 * Day range of the last list query. sendGetTaskList stores it, TASK_LIST_QUERY writes it, and
	 * respondTaskListQuery uses it to select and refresh the task cache; respondModifyTask reuses
	 * it for its refresh.
	 */
	private int rangeStart = 0;
	private int rangeEnd = 0;
	/**
	 * A value of 1 puts 20 in the record query body and any other value puts 10. The value itself
	 * is also written and passed back on the reply message.
	 */
	private int recordType = 0;
	private int workId = -1;
	/**
	 * Target of create, detail, delete, record, remind and modify requests. Replies write into
	 * this same object, so the WorkTask the caller passed in receives the new id or the refreshed
	 * fields.
	 */
	private WorkTask task = null;
	/**
	 * Range of the date-cache request, read again when its reply arrives so the dates can be
	 * merged and announced for that range.
	 */
	private int startTime;
	private int endTime;
	// 修改
	private int modifyType = 0;
	/**
	 * Used only by state changes (modify type 7). It holds the date passed to sendModifyTaskState,
	 * not a state code, and is given back to markHandled together with done if the change fails.
	 */
	private int state = 0;
	private boolean done = false;
	/**
	 * New time and repeat values of a type-4 modify. They are read only on failure, when they are
	 * applied to the task.
	 */
	private int newStartTime = 0;
	private int newEndTime = 0;
	private int newRepeatType = 0;
	/**
	 * Priority of a type-6 modify; on failure it is applied to the task through setProgress.
	 */
	private int priority = -1;
	/**
	 * Shared by two modify types: it holds the new send days for type 4 and the new members for
	 * type 5.
	 */
	private UniqueList<Integer> newMembers = null;
	/**
	 * Attachments of a type-10 or type-11 modify, kept for the failure path.
	 */
	private HashList<Integer, AttachData> attachments = null;
	/**
	 * Single attachment named by the TASK_DELETE_ATTACH body.
	 */
	private AttachData attach = null;
	/**
	 * In TASK_MODIFY, newValue carries the value after the change and payload the value before it.
	 * payload also carries the remind member list and the settings text for TASK_MODIFY_PARAMETER,
	 * and text is the reason string.
	 */
	private String newValue = "";
	private String payload = "";
	private String text = "";

	/**
	 * Looks up the instance held under 2050 by the service's protocol handler, so every static
	 * sender writes to the fields of that instance.
	 */
	private static WorkTaskProtocol getInstance() {
		CoService service = CoService.getInstance();
		return (WorkTaskProtocol)service.getProtocolHandler().getCCProtocol(2050);
	}

	/**
	 * Uses command id 2050, the same id getInstance looks up.
	 */
	public WorkTaskProtocol(CoService service) {
		super(2050, service);
	}

	/**
	 * The create body is built from the task's getters in writeCommandBody, and the reply stores
	 * the server's new id back into this task.
	 */
	public static void sendCreateTask(int workId, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.task = task;
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsCreateWorkTask) : " + task.getTitle());
		protocol.sendCommand(TASK_CREATE);
	}

	/**
	 * startTime is written as given, while endTime only selects a day: the body sends the start
	 * and end of that day in GMT+8.
	 */
	public static void sendGetTaskList(int workId, int startTime, int endTime) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.rangeStart = startTime;
		protocol.rangeEnd = endTime;
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsGetTaskList) : " + startTime + "," + endTime);
		protocol.sendCommand(TASK_LIST_QUERY);
	}

	public static void sendGetTaskDetail(int workId, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.task = task;
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsGetTaskDetail) : " + task.getTaskId());
		protocol.sendCommand(TASK_DETAIL_QUERY);
	}

	/**
	 * The start time is kept in rangeEnd, which respondQueryTaskRecord later pairs with the
	 * reply's day stamp.
	 */
	public static void sendGetTaskRecord(int workId, int startTime, int recordType, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.task = task;
		protocol.rangeEnd = startTime;
		protocol.recordType = recordType;
		protocol.sendCommand(TASK_RECORD_QUERY);
	}

	/**
	 * reason travels in text and is written last in the delete body.
	 */
	public static void sendDeleteTask(int workId, String reason, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.task = task;
		protocol.text = reason;
		protocol.sendCommand(TASK_DELETE);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsDeleteWorkTask) : ");
	}

	/**
	 * The member list is turned into a string here, so later edits to the list do not change this
	 * request.
	 */
	public static void sendRemindMembers(int workId, UniqueList<Integer> members, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.task = task;
		protocol.payload = WorkTaskRecord.buildMembersString(members);
		protocol.sendCommand(TASK_REMIND_MEMBERS);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsRemindMembers) : " + protocol.payload);
	}

	/**
	 * Stores no parameters, and TASK_QUERY_PARAMETER has no case in writeCommandBody, so this
	 * class writes no body for it.
	 */
	public static void sendGetCalendarSettings() {
		// 获取任务设置信息
		WorkTaskProtocol protocol = getInstance();
		protocol.sendCommand(TASK_QUERY_PARAMETER);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsGetWorkCalendarSettings) : ");
	}

	/**
	 * On a successful reply, settingText is parsed as JSON into the task summary.
	 */
	public static void sendModifyCalendarSettings(String settingText) {
		WorkTaskProtocol protocol = getInstance();
		protocol.payload = settingText;
		protocol.sendCommand(TASK_MODIFY_PARAMETER);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkCalendarSettings) : " + settingText);
	}

	/**
	 * Modify type 2 is for the title and 3 for the content. payload holds the current title or
	 * content read before the send, and newValue holds the replacement.
	 */
	public static void sendModifyTaskTitleOrContent(int workId, String newValue, boolean isTitle, String reason, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = isTitle ? 2 : 3;
		protocol.task = task;
		protocol.newValue = newValue;
		protocol.payload = isTitle ? task.getTitle() : task.getContent();
		protocol.text = reason;
		protocol.sendCommand(TASK_MODIFY);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskTitleOrContent) : " + isTitle);
	}

	/**
	 * The date goes into state and the flag into done for the failure path. Example: for a
	 * repeating task, marking date d done gives newValue = buildStateString(g, 1) and payload =
	 * buildStateString(g, 0), where g = toGmt8Time(d); unmarking swaps the 1 and 0.
	 */
	public static void sendModifyTaskState(int workId, int date, boolean state, WorkTask task) {
		// state = true 为已完成
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = 7;
		protocol.task = task;
		protocol.state = date;
		protocol.done = state;

		int timeStamp = TimeUtil.toGmt8Time(date);
		// Only a task with repeat mode 0 that is being set done sends timestamp 0 in both strings.
		// Setting such a task back to not done still sends the date.
		boolean once = task.getRepeatMode() == 0 && state;
		protocol.newValue = WorkTaskRecord.buildStateString(once ? 0 : timeStamp, state ? 1 : 0);
		protocol.payload = WorkTaskRecord.buildStateString(once ? 0 : timeStamp, !state ? 1 : 0);
		protocol.text = "";
		protocol.sendCommand(TASK_MODIFY);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskState) : " + protocol.newValue + " , " + protocol.payload);
	}

	/**
	 * newValue is the new priority, and payload is the task's current getProgress value, which is
	 * where list and detail replies keep the order field.
	 */
	public static void sendModifyTaskPriority(int workId, int priority, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = 6;
		protocol.task = task;
		protocol.priority = priority;
		protocol.newValue = String.valueOf(priority);
		protocol.payload = String.valueOf(task.getProgress());
		protocol.text = "";
		protocol.sendCommand(TASK_MODIFY);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskPriority) : ");
	}

	/**
	 * newValue is built from the arguments and payload from the task's current values. The task
	 * keeps its start in getEndTime and its end in getMaxCount, as the list and detail replies
	 * fill them from starttime and endtime.
	 */
	public static void sendModifyTaskTimeOrRepeat(int workId, int startTime, int endTime, int repeatType,
												  UniqueList<Integer> members, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = 4;
		protocol.task = task;
		protocol.newStartTime = startTime;
		protocol.newEndTime = endTime;
		protocol.newRepeatType = repeatType;
		protocol.newMembers = members;
		protocol.newValue = WorkTaskRecord.buildModifyString(TimeUtil.toGmt8Time(startTime),
				TimeUtil.toGmt8Time(endTime), repeatType, members);
		protocol.payload = WorkTaskRecord.buildModifyString(TimeUtil.toGmt8Time(task.getEndTime()),
				TimeUtil.toGmt8Time(task.getMaxCount()),
				task.getRepeatMode(), task.getSendDays());
		protocol.text = "";
		protocol.sendCommand(TASK_MODIFY);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskTimeOrRepeatTime) : " + protocol.newValue + " , " + protocol.payload);
	}

	/**
	 * payload is the task's current member list, which the replies keep in getTaskDates.
	 */
	public static void sendModifyTaskMembers(int workId, UniqueList<Integer> members, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = 5;
		protocol.task = task;
		protocol.newMembers = members;
		protocol.newValue = WorkTaskRecord.buildMembersString(members);
		protocol.payload = WorkTaskRecord.buildMembersString(task.getTaskDates());
		protocol.text = "";
		protocol.sendCommand(TASK_MODIFY);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsModifyWorkTaskMembers) : " + protocol.newValue + " , " + protocol.payload);
	}

	/**
	 * Type 11: newValue lists the added attachments as JSON and payload is an empty JSON array.
	 * Type 10 below swaps the two.
	 */
	public static void sendAddAttachments(int workId, HashList<Integer, AttachData> attaches, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = 11;
		protocol.task = task;
		protocol.attachments = attaches;
		protocol.newValue = WorkTask.attachmentsToJson(attaches);
		protocol.payload = "[]";
		protocol.text = "";
		protocol.sendCommand(TASK_MODIFY);
	}

	public static void sendDeleteAttachments(int workId, HashList<Integer, AttachData> attaches, WorkTask task) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.modifyType = 10;
		protocol.task = task;
		protocol.attachments = attaches;
		protocol.newValue = "[]";
		protocol.payload = WorkTask.attachmentsToJson(attaches);
		protocol.text = "";
		protocol.sendCommand(TASK_MODIFY);
	}

	/**
	 * Names one attachment by directory id, name, file id, size and create time. respondModifyTask
	 * also calls this for each attachment of a failed type-10 modify.
	 */
	public static void sendDeleteAttach(int workId, AttachData attach) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.attach = attach;
		protocol.sendCommand(TASK_DELETE_ATTACH);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsDeleteAttach) : " + attach);
	}

	/**
	 * Sends two requests in a row with the same workId. Their replies fill the title, and the URLs
	 * and cookie, of the enterprise data for the stamp each reply carries.
	 */
	public static void sendGetWangPanParameter(int workId) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.sendCommand(GET_WANG_PAN_PARAMETER);
		protocol.sendCommand(GET_WANG_PAN_URL);
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsGetWangPanParameter) : ");
	}

	/**
	 * The range is kept in startTime and endTime so the reply can merge its dates into the cache
	 * for this range, as long as no other date request replaces them first.
	 */
	public static void sendGetTaskDateHint(int workId, int startTime, int endTime) {
		WorkTaskProtocol protocol = getInstance();
		protocol.workId = workId;
		protocol.startTime = startTime;
		protocol.endTime = endTime;
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(sendNsGetWorkTaskDateHint) : "
		+ TimeUtil.formatSeconds(startTime, "yyyy-MM-dd HH:mm:ss") + " , "
		+ TimeUtil.formatSeconds(endTime, "yyyy-MM-dd HH:mm:ss"));
		protocol.sendCommand(GET_DATE_CACHE);
	}

	/**
	 * Writes the body for subCmd from the fields the sender set. When a required task or
	 * attachment is null it returns false before writing anything. TASK_DETAIL_QUERY has no such
	 * check and reads task directly. Sub-commands without a case return true with nothing written.
	 */
	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer dataBuffer) {
		switch (subCmd) {
			case TASK_CREATE:
				if (task == null) {
					AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(onSend, TASK_CREATE, the creating task is null");
					return false;
				}
				dataBuffer.writeInt(workId);
				dataBuffer.writeUtf8String(task.getTitle());
				// The task's calendartype is kept in getStartTime and sent as a single byte, like
				// the repeat mode and the order below.
				dataBuffer.writeByte((byte)task.getStartTime());
				dataBuffer.writeByte((byte)task.getRepeatMode());
				// Repeat days and members are GBK-encoded in this body, while title, content and
				// attachments are UTF-8.
				dataBuffer.writeGbkString(WorkTask.formatRepeatDays(task.getRepeatMode(), task.getSendDays()));
				dataBuffer.writeUtf8String(task.getContent());
				dataBuffer.writeUtf8String(WorkTask.attachmentsToJson(task.getAttachments()));
				dataBuffer.writeByte((byte) task.getProgress());
				dataBuffer.writeGbkString(WorkTaskRecord.buildMembersString(task.getTaskDates()));
				// The task's start and end, stored in getEndTime and getMaxCount, go out converted
				// to GMT+8.
				dataBuffer.writeInt(TimeUtil.toGmt8Time(task.getEndTime()));
				dataBuffer.writeInt(TimeUtil.toGmt8Time(task.getMaxCount()));
				break;

			case TASK_DELETE:
				if (task == null) {
					AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction, TASK_DELETE, the task is null");
					return false;
				}
				dataBuffer.writeInt(workId);
				// getPriority holds the creator's createdigitid from the replies. It precedes the
				// task id in each body that names an existing task.
				dataBuffer.writeInt(task.getPriority());
				dataBuffer.writeInt(task.getTaskId());
				dataBuffer.writeUtf8String(text);
				break;

			case TASK_LIST_QUERY:
				dataBuffer.writeInt(workId);
				// rangeStart goes out unconverted. rangeEnd is reduced to its day and sent as that
				// day's start and end in GMT+8.
				dataBuffer.writeInt(rangeStart);
				dataBuffer.writeInt(TimeUtil.toGmt8Time(TimeUtil.truncateToDay(rangeEnd)));
				dataBuffer.writeInt(TimeUtil.toGmt8Time(TimeUtil.getDayEnd(rangeEnd)));
				// Two trailing zero ints complete the list body.
				dataBuffer.writeInt(0);
				dataBuffer.writeInt(0);
				break;

			case TASK_DETAIL_QUERY:
				dataBuffer.writeInt(workId);
				dataBuffer.writeInt(task.getPriority());
				dataBuffer.writeInt(task.getTaskId());
				dataBuffer.writeInt(0);
				break;

			case TASK_MODIFY:
				if (task == null) {
					AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction, TASK_MODIFY, the task is null");
					return false;
				}
				dataBuffer.writeInt(workId);
				dataBuffer.writeInt(task.getPriority());
				dataBuffer.writeInt(task.getTaskId());
				// Type byte: 2 title, 3 content, 4 time and repeat, 5 members, 6 priority, 7
				// state, 10 delete attachments, 11 add attachments.
				dataBuffer.writeByte((byte) modifyType);
				dataBuffer.writeUtf8String(newValue);
				dataBuffer.writeUtf8String(payload);
				// Each modify body also repeats the task's members, time range and title,
				// whichever field is being changed.
				dataBuffer.writeUtf8String(WorkTaskRecord.buildMembersString(task.getTaskDates()));
				dataBuffer.writeInt(TimeUtil.toGmt8Time(task.getEndTime()));
				dataBuffer.writeInt(TimeUtil.toGmt8Time(task.getMaxCount()));
				dataBuffer.writeUtf8String(text);
				dataBuffer.writeUtf8String(task.getTitle());
				break;

			case TASK_RECORD_QUERY:
				if (task == null) {
					AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction, TASK_RECORD_QUERY, the task is null");
					return false;
				}
				dataBuffer.writeInt(workId);
				dataBuffer.writeInt(task.getPriority());
				dataBuffer.writeInt(task.getTaskId());
				// Writes 20 when recordType is 1 and 10 otherwise, followed by recordType itself.
				dataBuffer.writeInt(recordType == 1 ? 20 : 10);
				dataBuffer.writeInt(recordType);
				break;

			case TASK_REMIND_MEMBERS:
				if (task == null) {
					AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction, TASK_REMIND_MEMBERS, the task is null");
					return false;
				}
				dataBuffer.writeInt(workId);
				dataBuffer.writeInt(task.getPriority());
				dataBuffer.writeInt(task.getTaskId());
				dataBuffer.writeUtf8String(payload);
				// Today's day start, taken from getElapsedSeconds and converted to GMT+8.
				dataBuffer.writeInt(TimeUtil.toGmt8Time(TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds())));
				dataBuffer.writeUtf8String(task.getTitle());
				break;

			case TASK_MODIFY_PARAMETER:
				dataBuffer.writeUtf8String(payload);
				break;

			case GET_WANG_PAN_PARAMETER:
			case GET_WANG_PAN_URL:
				dataBuffer.writeInt(workId);
				break;

			case TASK_DELETE_ATTACH:
				if (attach == null) {
					return false;
				}
				dataBuffer.writeInt(workId);
				// A zero int precedes the directory id, and the file id and size go out as
				// strings.
				dataBuffer.writeInt(0);
				dataBuffer.writeInt(attach.getHDirId());
				dataBuffer.writeUtf8String(attach.getFileName());
				dataBuffer.writeUtf8String(String.valueOf(attach.getFileId()));
				dataBuffer.writeUtf8String(String.valueOf(attach.getFileSize()));
				dataBuffer.writeInt(attach.getCreateTime());
				break;
			case GET_DATE_CACHE:
				dataBuffer.writeInt(workId);
				dataBuffer.writeInt(TimeUtil.toGmt8Time(startTime));
				dataBuffer.writeInt(TimeUtil.toGmt8Time(endTime));
				// A constant byte 1 ends the date-cache body.
				dataBuffer.writeByte((byte)1);
				break;
		}
		return true;
	}

	/**
	 * Dispatches on the sub-id byte at the start of the reply, not on subCmd. An unknown sub-id is
	 * read and ignored, and the method always returns true.
	 */
	@Override
	public boolean onRespond(int subCmd, ReadBuffer dataBuffer) {
		int subId = dataBuffer.readByte();
		AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(onRespond) : subId: " + subId);
		switch (subId) {

			case TASK_CREATE:
				respondCreateWorkTask(dataBuffer);
				break;

			case TASK_DELETE:
				respondDeleteWorkTask(dataBuffer);
				break;

			case TASK_LIST_QUERY:
				respondTaskListQuery(dataBuffer);
				break;

			case TASK_DETAIL_QUERY:
				respondTaskDetail(dataBuffer);
				break;

			case TASK_MODIFY:
				respondModifyTask(dataBuffer);
				break;

			case TASK_RECORD_QUERY:
				respondQueryTaskRecord(dataBuffer);
				break;

			case TASK_REMIND_MEMBERS:
				respondRemindMember(dataBuffer);
				break;

			case TASK_MODIFY_PARAMETER:
				respondModifySetting(dataBuffer);
				break;

			case TASK_QUERY_PARAMETER:
				respondGetSetting(dataBuffer);
				break;

			case GET_WANG_PAN_PARAMETER:
				respondGetWangPanKey(dataBuffer);
				break;

			case GET_WANG_PAN_URL:
				respondGetWangPanUrl(dataBuffer);
				break;

			case TASK_DELETE_ATTACH:
				// Only the result byte is read and logged; nothing local is updated.
				int result = dataBuffer.readByte();
				AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(TASK_DELETE_ATTACH): " + result);
				break;

			case GET_DATE_CACHE:
				respondGetTaskDateForSomeTime(dataBuffer);
				break;
		}
		return true;
	}

	/**
	 * On result 0 it reads the new id and writes it into the task the last create stored. Any
	 * other result leaves that id unchanged. The result byte is posted as message 0 either way.
	 */
	private void respondCreateWorkTask(ReadBuffer dataBuffer) {
		byte result;
		int taskId = -1;
		result = dataBuffer.readByte();
		if (result == 0) {
			taskId = dataBuffer.readInt();
			task.setTaskId(taskId);
		}

		TopicRequest message = TopicRequest.ofSubCmd(0);
		message.setFlag26(result);
		m_service.sendPm(message);
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondCreateWorkTask) : " + result + " , " + taskId);
	}

	/**
	 * Posts the result byte as message 3 without changing the cache here.
	 */
	private void respondDeleteWorkTask(ReadBuffer dataBuffer) {

		byte result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondDeleteWorkTask), _result:" + result);
		TopicRequest message = TopicRequest.ofSubCmd(3);
		message.setFlag26(result);
		m_service.sendPm(message);
	}

	/**
	 * The reply starts with a day stamp, then the result byte. On success it reads a start stamp
	 * and a GBK JSON array, clears the cached tasks for that day and the last list range, and
	 * refills them in reply order.
	 */
	private void respondTaskListQuery(ReadBuffer dataBuffer) {

		int result;
		int dayStamp = dataBuffer.readInt();  // daystap
		result = dataBuffer.readByte();
		if (result == 0) {
			int startTime = dataBuffer.readInt();  // startStamp
			String taskList = dataBuffer.readGbkString();
			WorkTaskBgHandler workTaskHandler = m_service.getObjectManager().getQrBG();
			try {
				JSONArray taskArray = new JSONArray(taskList);
				int taskSize = taskArray.length();
				AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondTaskListQuery), taskSize: " + taskSize);
				// Because the list is cleared before the loop, tasks missing from the reply drop
				// out of this range. If parsing throws midway, the tasks read so far stay and the
				// refresh below still runs.
				HashList<Integer, WorkTask> tasks = workTaskHandler.getEnterpriseTask(dayStamp).getTasks(rangeStart, rangeEnd);
				tasks.clear();
				for (int it = 0; it < taskSize; ++it) {
					JSONObject taskItem = taskArray.getJSONObject(it);
					// An item without an id uses -1 as its key.
					int taskId = taskItem.optInt("id", -1);
					WorkTask task = workTaskHandler.getWorkTask(taskId);
					task.setParentId(dayStamp);
					task.setPriority(taskItem.optInt("createdigitid", 0));
					task.setTitle(taskItem.optString("calendartitle", ""));
					// The mapping used throughout this class is calendartype to setStartTime,
					// order to setProgress, createtime to setSourceId, starttime to setEndTime and
					// endtime to setMaxCount.
					task.setStartTime(taskItem.optInt("calendartype", 0));

					int repeatType = taskItem.optInt("repeattype", 0);
					String repeatTime = taskItem.optString("repeattime", "");
					task.setRepeatMode(repeatType);
					task.setSendDays(WorkTask.parseRepeatDays(repeatType, repeatTime));

					task.setProgress(taskItem.optInt("order", 0));
					task.setSourceId(taskItem.optInt("createtime", 0));
					task.setEndTime(TimeUtil.fromGmt8Time(taskItem.optInt("starttime", 0)));
					task.setMaxCount(TimeUtil.fromGmt8Time(taskItem.optInt("endtime", 0)));
					String members = taskItem.optString("members", "");
					// The session's msgKey is passed to parseMembers with the creator id from
					// getPriority, and the members land in getTaskDates.
					int myUid = m_service.getSessionState().msgKey;
					WorkTaskRecord.parseMembers(members, task.getPriority(), myUid, task.getTaskDates());
					// The start stamp read before the list anchors the parsing of handled dates.
					task.parseHandledDates(startTime, taskItem.optString("handleddates", ""));
					// iscooperate equal to 1 marks the task finished; a missing key gives 0.
					task.setFinished(taskItem.optInt("iscooperate", 0) == 1);
					tasks.putLast(taskId, task);
				}
			} catch (JSONException ex) {
				AppLogger.logErrorWithThrowable("workCalendar~", ex);
			}
			workTaskHandler.refreshEnterpriseTaskList(dayStamp, rangeStart, rangeEnd);
		} else {
			// On failure the cache is left as it is. Message 1 carries the last list range and the
			// day stamp, with flag28 false.
			AppLogger.logError("workCalendar~", "NsWorkTaskFunction(respondTaskListQuery),fail" + result);
			TopicRequest message = TopicRequest.ofSubCmd(1);
			message.setEnd(rangeStart);
			message.setStart(rangeEnd);
			message.setValue62(dayStamp);
			message.setFlag28(false);
			m_service.sendPm(message);
		}
	}

	/**
	 * Fills the stored task from the detail JSON. Attachments are added by affixId without
	 * clearing the task's current ones, while handled dates are rebuilt from scratch. Result 52
	 * gets its own error text and any other non-zero result gets a generic one.
	 */
	private void respondTaskDetail(ReadBuffer dataBuffer) {

		int result;
		int dayStamp = dataBuffer.readInt(); // dayStamp
		result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondTaskDetail) : " + result);
		if (result == 0) {
			try {
				String detail = dataBuffer.readGbkString();
				JSONObject detailObject = new JSONObject(detail);
				task.setTitle(detailObject.optString("calendartitle", ""));
				task.setContent(detailObject.optString("calendarcontent", ""));
				task.setStartTime(detailObject.optInt("calendartype", 0));
				int repeatType = detailObject.optInt("repeattype", 0);
				String repeatTime = detailObject.optString("repeattime", "");
				task.setRepeatMode(repeatType);
				task.setSendDays(WorkTask.parseRepeatDays(repeatType, repeatTime));
				task.setProgress(detailObject.optInt("order", 0));
				task.setSourceId(detailObject.optInt("createtime", 0));
				task.setEndTime(TimeUtil.fromGmt8Time(detailObject.optInt("starttime", 0)));
				task.setMaxCount(TimeUtil.fromGmt8Time(detailObject.optInt("endtime", 0)));
				task.setFinished(detailObject.optInt("iscooperate", 0) == 1);
				// attachstr is a JSON string inside the object, so it is parsed separately; a
				// missing key yields an empty array.
				JSONArray attachArray = new JSONArray(detailObject.optString("attachstr", "[]"));
				int attachSize = attachArray.length();
				AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(respondTaskDetail), attachSize: " + attachSize + " ,startTime: " + TimeUtil.formatSeconds(task.getEndTime(), "yyyy-MM-dd HH:mm"));
				for (int it = 0; it < attachSize; ++it) {
					JSONObject an = attachArray.getJSONObject(it);
					int attachId = an.optInt("affixId", 0);
					AttachData attach = new AttachData(attachId);
					attach.setHDirId(an.optInt("hDirId", 0));
					attach.setFileId(an.optString("fileId", ""));
					attach.setFileName(an.optString("fileName", ""));
					attach.setFileSize(an.optInt("fileSize", 0));
					attach.setCreateTime(an.optInt("createTime", 0));
					attach.setSendDigitId(an.optString("sendId", ""));
					attach.setSendUid(an.optInt("sendUid", 0));
					task.putAttachment(attachId, attach);
				}

				String taskMember = detailObject.optString("members", "");
				int myUid = m_service.getSessionState().msgKey;
				WorkTaskRecord.parseMembers(taskMember, task.getPriority(), myUid, task.getTaskDates());

				// Created when the task has none yet and emptied otherwise, so the list below
				// replaces what was there rather than adding to it.
				HashList<Integer, UniqueList<Integer>> handledDates = task.getHandledDates();
				if (handledDates == null) {
					handledDates = new HashList<>();
					task.setHandledDates(handledDates);
				}
				else {
					handledDates.clear();
				}

				// getJSONArray throws when handledlist is missing. The catch then skips the rest,
				// but fields already set stay and the refresh below still runs.
				JSONArray handledList = detailObject.getJSONArray("handledlist");
				int size = handledList.length();
				for (int i = 0; i < size; ++i) {
					JSONObject item = handledList.getJSONObject(i);
					int handledDate = TimeUtil.fromGmt8Time(item.optInt("completetime", 0));
					int collect = item.optInt("digitid", 0);
					AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(respondTaskDetail) i:" + i + " , uid:" + collect + " , Time:" + handledDate + " : " + TimeUtil.formatSeconds(handledDate, "yyyy-MM-dd HH:mm"));
					// Grouped by digitid, so each id maps to its completion times converted from
					// GMT+8. Example: two items with digitid 5 give one entry for 5 holding both
					// times.
					UniqueList<Integer> uidList = handledDates.get(collect);
					if (uidList == null) {
						uidList = new UniqueList<>();
						handledDates.putLast(collect, uidList);
					}
					uidList.add(handledDate);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			WorkTaskBgHandler workTaskHandler = m_service.getObjectManager().getQrBG();
			workTaskHandler.refreshOneWorkTask(dayStamp, task.getTaskId(), true, false);
		} else {
			String errorText;
			switch (result) {
				case 52:
					errorText = m_service.getString(R.string.this_work_is_not_exist);
					break;
				default:
					errorText = m_service.getString(R.string.get_work_detail_fail);
					break;
			}
			// The error text is posted with the id of the stored task.
			m_service.sendPm(TopicRequest.ofNamed(task.getTaskId(), errorText));
		}
	}

	/**
	 * On a non-zero result it picks error text for codes 53, 52 and 51, then writes the values
	 * kept at send time for modifyType into the task, falling back to a text for each type. The
	 * task is refreshed in every case, and code 51 also triggers a new detail request unless the
	 * change was to the title or content.
	 */
	private void respondModifyTask(ReadBuffer dataBuffer) {

		boolean refreshBecauseFail = false;

		// The day stamp is also used as workId for the follow-up requests below.
		int day = dataBuffer.readInt(); // daystap
		int result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondModifyTask), result:" + result);
		String reasonByService = "";
		WorkTaskBgHandler workTaskHandler = m_service.getObjectManager().getQrBG();
		if (result != 0) {
			switch (result) {
				case 53:
					reasonByService = m_service.getString(R.string.is_not_the_work_member);
					break;
				case 52:
					reasonByService = m_service.getString(R.string.work_is_not_exist);
					break;
				case 51:
					reasonByService = m_service.getString(R.string.work_is_modify_please_refresh);
					// Only code 51 asks for a re-fetch, and cases 2 and 3 below clear the flag
					// again.
					refreshBecauseFail = true;
					break;
			}
			if (task == null) {
				AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(respondModifyTask) : task is null, can't restore");
				// Forcing type 0 sends a null task to the default case and also skips the state
				// branch below.
				modifyType = 0;
			}
			switch (modifyType) {
				case 2: // 标题
					task.setTitle(newValue);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_work_title_fail);
					}
					refreshBecauseFail = false;
					break;

				case 3: // 内容
					task.setContent(newValue);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_work_content_fail);
					}
					refreshBecauseFail = false;
					break;

				case 4: // 时间和循环
					// Start and end go back into getEndTime and getMaxCount. Here newMembers holds
					// send days, not members.
					task.setEndTime(newStartTime);
					task.setMaxCount(newEndTime);
                    AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(respondModifyTask) fail,type:" + newRepeatType + WorkTask.formatRepeatDays(newRepeatType, newMembers));
                    task.setRepeatMode(newRepeatType);
					task.setSendDays(newMembers);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_time_fail);
					}
					break;

				case 5: // 成员
					task.setTaskDates(newMembers);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.add_del_member_dail);
					}
					break;

				case 6: // 优先级
					task.setProgress(priority);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_priority_fail);
					}
					break;

				case 7: // 修改状态
					// state holds the date and done the flag from sendModifyTaskState.
					task.markHandled(m_service.getSessionState().msgKey, state, done);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_work_state_fail);
					}
					break;

				case 10:
					{
						// With no attachments the loop does not run. Each sendDeleteAttach call
						// goes through this same instance, so after the loop workId is day and
						// attach is the last entry.
						int number = attachments == null ? 0 : attachments.size();
						for(int i = 0; i < number; ++i) {
							AttachData attach = attachments.getAt(i);
							task.getAttachment(attach.getAttachId());
							sendDeleteAttach(day, attach);
						}
						if (TextUtils.isEmpty(reasonByService)) {
							reasonByService = m_service.getString(R.string.modify_work_delete_attach_fail);
						}
					}
					break;

				case 11:
					task.putAttachments(attachments);
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_work_delete_attach_fail);
					}
					break;

				// Also covers type 0, including the null-task case set above.
				default: // 提示本地修改了
					if (TextUtils.isEmpty(reasonByService)) {
						reasonByService = m_service.getString(R.string.modify_work_fail);
					}
					break;
			}
		}

		// This runs whether or not the modify succeeded. It passes rangeStart, as the list refresh
		// elsewhere does.
		if (modifyType == 7) { // 任务状态
			// Message 23 is posted, and the list for day is refreshed over the last list query's
			// range.
			TopicRequest message = TopicRequest.ofSubCmd(23);
			m_service.sendPm(message);
			workTaskHandler.refreshEnterpriseTaskList(day, rangeStart, rangeEnd);
		}

		// Skipped only when no task was stored. sendGetTaskDetail reuses the day stamp as workId
		// and overwrites the stored workId and task.
		if (task != null) {
			workTaskHandler.refreshOneWorkTask(day, task.getTaskId(), true, false);
			if (refreshBecauseFail) {
				sendGetTaskDetail(day, task);
			}
		}

		// Success leaves the text empty, so only failures post a message.
		if (!TextUtils.isEmpty(reasonByService)) {
			m_service.sendPm(TopicRequest.ofString(reasonByService));
		}
	}

	/**
	 * Here the result byte comes before the day stamp, unlike list, detail and modify replies. The
	 * message pairs the day stamp with the start time kept in rangeEnd and copies each record's
	 * five fields into indexed slots 33 to 37. If parsing fails, nothing is posted.
	 */
	private void respondQueryTaskRecord(ReadBuffer dataBuffer) {

		int result = dataBuffer.readByte();
		if (result == 0) {
			try {
				int dayStamp = dataBuffer.readInt(); // dayStamp
				int message = rangeEnd;
				TopicRequest outMessage = TopicRequest.ofPair(dayStamp,message);
				outMessage.setValue61(recordType);
				JSONArray recodArray = new JSONArray(dataBuffer.readGbkString());
				int recordSize = recodArray.length();
				outMessage.setValue32(recordSize);
				AppLogger.logFatal("workCalendar~", "NsWorkTaskFunction(respondQueryTaskRecord) : " + recordSize);
				for (int it = 0; it < recordSize; ++it) {
					JSONObject itItem = recodArray.getJSONObject(it);
					outMessage.setSlot33(it, itItem.optInt("operatorid", 0));
					outMessage.setSlot34(it, itItem.optInt("modifytype", 0));
					outMessage.setText35(it, itItem.optString("modifysrc", ""));
					outMessage.setText36(it, itItem.optString("modifydest", ""));
					outMessage.setSlot37(it, itItem.optInt("modifytime", 0));
				}
				m_service.sendPm(outMessage);
			} catch (JSONException ex) {
				AppLogger.logErrorWithThrowable("workCalendar~", ex);
			}

		} else {
			AppLogger.logError("workCalendar~", "NsWorkTaskFunction(respondQueryTaskRecord),fail" + result);
		}
	}

	/**
	 * Posts the stored task's id, with flag43 true only for result 0.
	 */
	private void respondRemindMember(ReadBuffer dataBuffer) {

		int result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondRemindMember), result:" + result);
		TopicRequest message = TopicRequest.ofCode(task.getTaskId());
		message.setFlag43(result == 0);
		m_service.sendPm(message);
	}

	/**
	 * Only the result is read. On success the sent settings text is parsed into the task summary,
	 * so local settings change only once the server accepts them. On failure sendTaskSummary is
	 * called with the summary unchanged and message 18 is posted.
	 */
	private void respondModifySetting(ReadBuffer dataBuffer) {
		int result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondModifySetting), result:" + result);
		WorkTaskBgHandler bgWorkHandler = m_service.getObjectManager().getQrBG();
		if (result == 0) {
			try {
				JSONObject json = new JSONObject(payload);
				bgWorkHandler.getTaskSummary().parseJson(json);
			} catch (JSONException ex) {
				AppLogger.logErrorWithThrowable("workCalendar~", ex);
			}
		} else {
			bgWorkHandler.sendTaskSummary();
			m_service.sendPm(TopicRequest.ofSubCmd(18));
		}
	}

	/**
	 * Reads the settings JSON only on result 0, stores it into the task summary and then calls
	 * sendTaskSummary. Failure posts message 16.
	 */
	private void respondGetSetting(ReadBuffer dataBuffer) {

		int result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondGetSetting), result:" + result);
		if (result == 0) {
			try {
				JSONObject data = new JSONObject(dataBuffer.readGbkString());
				WorkTaskBgHandler bgWorkHandler = m_service.getObjectManager().getQrBG();
				bgWorkHandler.getTaskSummary().parseJson(data);
				bgWorkHandler.sendTaskSummary();
			} catch (JSONException ex) {
				AppLogger.logErrorWithThrowable("workCalendar~", ex);
			}
		} else {
			m_service.sendPm(TopicRequest.ofSubCmd(16));
		}
	}

	/**
	 * Reads the day stamp, then the result. On success one UTF-8 string is stored with setTitle on
	 * the enterprise data for that stamp, and sendParameters is called.
	 */
	private void respondGetWangPanKey (ReadBuffer dataBuffer) {
		int dayStamp = dataBuffer.readInt();
		int result = dataBuffer.readByte();
		AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondGetWangPanKey) : result: " + dayStamp + " , " + result);
		if (result == 0) {
			WorkTaskBgHandler workTaskBgHandler = m_service.getObjectManager().getQrBG();
			EnterpriseWorkTaskData workTaskData = workTaskBgHandler.getEnterpriseTask(dayStamp);
			workTaskData.setTitle(dataBuffer.readUtf8String());
			workTaskData.sendParameters();
		}
	}

	private void respondGetWangPanUrl(ReadBuffer dataBuffer) {
		int dayStamp = dataBuffer.readInt(); // dayStamp
		int result = dataBuffer.readByte();
		if (result == 0) {
			WorkTaskBgHandler bgWorkHandler = m_service.getObjectManager().getQrBG();
			EnterpriseWorkTaskData workTaskData = bgWorkHandler.getEnterpriseTask(dayStamp);
			// The count is a single signed byte, so at most 127 URLs follow, with the cookie
			// string after them.
			int number = dataBuffer.readByte();
			AppLogger.logInfo("workCalendar~", "NsWorkTaskFunction(respondGetWangPanUrl) : num: " + number);
			String[] urls = new String[number];
			for (int i = 0; i < number; ++i) {
				String url = dataBuffer.readUtf8String();
				urls[i] = url;
			}
			String cookie = dataBuffer.readUtf8String();
			workTaskData.setContent(cookie, urls);
			workTaskData.sendParameters();
		} else {
			AppLogger.logError("workCalendar~", "NsWorkTaskFunction(respondGetWangPanUrl) : result: " + result);
		}
	}

	/**
	 * Dates are converted from GMT+8 and merged into the cache over the range kept by the last
	 * sendGetTaskDateHint. Example: a reply of [a, b] merges fromGmt8Time(a) and fromGmt8Time(b)
	 * over that range, then sendDateHint announces the same range. A non-zero result or any JSON
	 * error returns before the cache is touched.
	 */
	private void respondGetTaskDateForSomeTime(ReadBuffer dataBuffer) {
		// The first int is used as the key for getEnterpriseTask.
		int entId = dataBuffer.readInt();
		int result = dataBuffer.readByte();
		if (result != 0) {
			AppLogger.logError("workCalendar~", "NsWorkTaskFunction(respondGetTaskDateForSomeTime) :result " + result);
			return;
		}
		String date = dataBuffer.readUtf8String();
		ArrayList<Integer> handledDates = new ArrayList<>();
		try {
			JSONArray dates = new JSONArray(date);
			int size = dates.length();
			for (int i = 0; i < size; ++i) {
				int current = dates.getInt(i);
				handledDates.add(TimeUtil.fromGmt8Time(current));
			}
		} catch (JSONException ex) {
			AppLogger.logError("workCalendar~", "NsWorkTaskFunction(respondGetTaskDateForSomeTime) :data error, " + date);
			return;
		}
		WorkTaskBgHandler bgWorkHandler = m_service.getObjectManager().getQrBG();
		EnterpriseWorkTaskData entWorkTask = bgWorkHandler.getEnterpriseTask(entId);
		WorkTaskDateCache taskDF = entWorkTask.getDateCache();
		taskDF.mergeDates(startTime, endTime, handledDates);
		taskDF.sendDateHint(entId, startTime, endTime);
	}
}
