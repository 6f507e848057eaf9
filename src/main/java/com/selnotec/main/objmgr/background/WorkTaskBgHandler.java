/*
 * Caches work tasks and per-enterprise task data for a background service, and turns foreground
 * requests into server protocol calls. Each message on handler 34 is decoded into a TopicRequest
 * and dispatched on its sub-command. Most branches look up a cached task in workTaskMap, change it
 * locally, and hand both the old values and the updated task to WorkTaskProtocol. The enterprise
 * id, offset and limit stored by sub-command 1 decide whether refreshEnterpriseTaskList pushes a
 * cached list back to the foreground. getWorkTask and getEnterpriseTask create entries on demand,
 * and clean returns every field to its starting value.
 */
package com.selnotec.main.objmgr.background;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.task.EnterpriseWorkTaskData;
import com.selnotec.main.objects.task.WorkRemindSettings;
import com.selnotec.main.objects.task.WorkTask;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.protocol.WorkTaskProtocol;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskBgHandler extends BackgroundBase {

    /**
     * The list view last requested by sub-command 1: enterprise id, offset and limit.
     * refreshEnterpriseTaskList compares its arguments with these, so a reply for an older view is
     * not pushed. The -1 start means no list has been requested yet.
     */
    private int listEnterpriseId = -1;
    private int listOffset = 0;
    private int listLimit = 0;

    /**
     * Cached tasks keyed by task id; every sub-command that edits a task reads from here and does
     * nothing when the id is absent.
     */
    private Hashtable<Integer, WorkTask> workTaskMap = null;
    /**
     * Created lazily by getTaskSummary; while null, sendTaskSummary sends nothing.
     */
    private WorkRemindSettings taskSummary = null;

    private HashList<Integer, EnterpriseWorkTaskData> enterpriseTaskMap;

    public WorkTaskBgHandler(CoService service) {
        super(service);
        workTaskMap = new Hashtable<Integer, WorkTask>();
        enterpriseTaskMap = new HashList<Integer, EnterpriseWorkTaskData>();
    }

    /**
     * Never returns null: an unknown enterprise id gets a new empty EnterpriseWorkTaskData,
     * appended with putLast, so repeated calls with the same id return the same object.
     */
    @NonNull
    public EnterpriseWorkTaskData getEnterpriseTask(int enterpriseId) {
        EnterpriseWorkTaskData data = enterpriseTaskMap.get(enterpriseId);
        if (data != null) {
            return data;
        }
        data = new EnterpriseWorkTaskData(enterpriseId);
        enterpriseTaskMap.putLast(enterpriseId, data);
        return data;
    }

    /**
     * Lazily creates the settings holder. Once this has run, sendTaskSummary has something to
     * forward.
     */
    public WorkRemindSettings getTaskSummary() {
        if (taskSummary == null) {
            taskSummary = new WorkRemindSettings();
        }
        return taskSummary;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // One listener on handler 34 serves all task sub-commands; an unmatched sub-command falls
        // through the switch and does nothing.
        m_service.registerHandler(34, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle params = msg.getData();
                TopicRequest request = TopicRequest.fromBundle(params);
                int subCMD = request.getSubCMD();
                switch (subCMD) {
                    case 1: { //获取某一个企业的任务列表
                        // The end value is stored as the offset and the start value as the limit.
                        // The refresh call below receives exactly the values just stored, so its
                        // comparison always matches and any cached list is pushed before the
                        // server is asked.
                        listEnterpriseId = request.getValue62();
                        listOffset = request.getEnd();
                        listLimit = request.getStart();
                        refreshEnterpriseTaskList(listEnterpriseId, listOffset, listLimit);
                        AppLogger.logFatal("workCalendar~", "WorkTaskBG,SUB_GET_TASK_LIST,quest server");
                        WorkTaskProtocol.sendGetTaskList(listEnterpriseId, listOffset, listLimit);
                        break;
                    }
                    case 0: { //创建日程
                        // The new task has id -1 and is never put into workTaskMap; it only
                        // carries the request fields to sendCreateTask.
                        WorkTask work = new WorkTask(-1);
                        work.setPriority(request.getStatus(0));
                        work.setParentId(request.getValue62());
                        work.setTitle(request.getTitle(0));
                        work.setStartTime(request.getOwnerId(0));
                        work.setRepeatMode(request.getFlags(0));
                        int i;
                        int size = request.getCountA(0);
                        AppLogger.logFatal("workCalendar~", "WorkTaskBG, SUB_CREATE_WORK_TASK, repeat Size;"+size);
                        // Repeat days are set only when the request has at least one; with zero
                        // the task keeps whatever send days its constructor gave it.
                        if (size > 0) {
                            UniqueList<Integer> dayList = new UniqueList<>();
                            for (i=0; i<size; ++i) {
                                dayList.add(request.getSubItem(0, i));
                            }
                            work.setSendDays(dayList);
                        }
                        work.setContent(request.getLabel(0));
                        work.setProgress(request.getIndex(0));
                        size = request.getCountB(0);
                        for (i=0; i<size; ++i) {
                            work.addTaskDate(request.getMapped(0, i));
                        }
                        // Each attachment row i is read from parallel slots 51 to 59 and keyed by
                        // its own attach id. A repeated id replaces the earlier entry, if
                        // putAttachment behaves like a map put.
                        size = request.getSlot58(0);
                        for (i=0; i<size; ++i) {
                            AttachData attach = new AttachData(request.getSlot51(0, i));
                            attach.setHDirId(request.getSlot52(0, i));
                            attach.setFileId(request.getText53(0, i));
                            attach.setFileName(request.getText54(0, i));
                            attach.setFileSize(request.getSlot55(0, i));
                            attach.setCreateTime(request.getSlot56(0, i));
                            attach.setSendDigitId(request.getText59(0, i));
                            attach.setSendUid(request.getSlot57(0, i));
                            work.putAttachment(attach.getAttachId(), attach);
                        }
                        work.setEndTime(request.getBase(0));
                        work.setMaxCount(request.getBound(0));
                        WorkTaskProtocol.sendCreateTask(request.getValue62(), work);
                        break;
                    }
                    case 2: {  //获取一个日程
                        // Pushes the cached copy to the foreground without a server fetch (force
                        // is false). An unknown task id only logs an error.
                        refreshOneWorkTask(request.getValue62(), request.getLimit(0), true, false);
                        break;
                    }
                    case 3: { //获取日程的详细信息
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            break;
                        }
                        // The JSON detail is built only when the divide type is not 2; for 2, or
                        // when JSONException is thrown, userInfo stays empty and the delete is
                        // still sent.
                        String userInfo = "";
                        int divideType = request.getValue29();
                        if (divideType != 2) {
                            try {
                                JSONObject json = new JSONObject();
                                // starttime comes from the task's end-time field and endtime from
                                // its max-count field, which are where case 0 and case 6 store the
                                // request's base and bound values.
                                json.put("starttime", TimeUtil.toGmt8Time(task.getEndTime()));
                                json.put("endtime", TimeUtil.toGmt8Time(task.getMaxCount()));
                                json.put("nowtimestamp", TimeUtil.toGmt8Time(request.getStart()));
                                json.put("repeattype", task.getRepeatMode());
                                json.put("repeattime", WorkTask.formatRepeatDays(task.getRepeatMode(), task.getSendDays()));
                                json.put("dividetype", divideType);
                                json.put("hasvalidbefore", request.getFlag30());
                                json.put("hasvalidafter", request.getFlag31());
                                userInfo = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        WorkTaskProtocol.sendDeleteTask(request.getValue62(), userInfo, task);
                        break;
                    }
                    case 4: {
                        int entId= request.getValue62();
                        int erId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(erId);
                        if ( task == null) {
                            // return and break both end the listener here, since nothing follows
                            // the switch.
                            return;
                        }
                        int index = request.getStart();
                        boolean flag = request.getFlag27();
                        int uId = m_service.getSessionState().msgKey;
                        // The state is per user and per index, with the user taken from the
                        // session's msgKey. If the requested flag already matches, nothing is sent
                        // and the current list view is pushed again. Otherwise the task is marked
                        // and !flag, the previous state, goes to the server.
                        boolean oldFlag = task.isHandled(uId, index);
                        if (flag == oldFlag) {
                            refreshEnterpriseTaskList(entId, listOffset, listLimit);
                            break;
                        }
                        task.markHandled(uId, index, flag);
                        WorkTaskProtocol.sendModifyTaskState(entId, index, !flag, task);
                        break;
                    }
                    case 5: {
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        int progress = request.getIndex(0);
                        int old = task.getProgress();
                        // An unchanged progress value sends nothing. Otherwise the task is updated
                        // first and the old value is passed along, so the protocol call sees both
                        // the old and the new progress.
                        if (progress == old) {
                            return;
                        }
                        task.setProgress(progress);
                        WorkTaskProtocol.sendModifyTaskPriority(request.getValue62(), old, task);
                        break;
                    }
                    case 6: {
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        // Old end time, max count, repeat mode and send-day list are captured
                        // before any setter runs; the protocol call needs both old and new values.
                        // The old list is the task's own reference, and the task then receives a
                        // new list, so the captured one is not changed by the new day values.
                        int oldEndTime = task.getEndTime();
                        int oldMaxCount =  task.getMaxCount();
                        int oldMode = task.getRepeatMode();
                        UniqueList<Integer> oldSendList = task.getSendDays();
                        task.setEndTime(request.getBase(0));
                        task.setMaxCount(request.getBound(0));
                        task.setRepeatMode(request.getFlags(0));
                        int size = request.getCountA(0);
                        // With zero days in the request the list stays null, so setSendDays(null)
                        // clears the repeat days rather than keeping the old ones.
                        UniqueList<Integer> dayList = null;
                        if ( size > 0) {
                            dayList= new UniqueList<>();
                            for (int i=0; i<size; ++i) {
                                dayList.add(request.getSubItem(0, i));
                            }
                        }
                        task.setSendDays(dayList);
                        WorkTaskProtocol.sendModifyTaskTimeOrRepeat(request.getValue62(), oldEndTime, oldMaxCount, oldMode, oldSendList, task);
                        break;
                    }
                    case 7: {
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        // The task's date list is replaced as a whole, not merged; the previous
                        // list travels with the task so the server call gets both.
                        UniqueList<Integer> oldDates = task.getTaskDates();
                        UniqueList<Integer> dateList = new UniqueList<>();
                        int size = request.getCountB(0);
                        for(int i=0;i<size; ++i) {
                            dateList.add(request.getMapped(0, i));
                        }
                        task.setTaskDates(dateList);
                        WorkTaskProtocol.sendModifyTaskMembers(request.getValue62(), oldDates, task);
                        break;
                    }
                    case 8: {  //设置日程的标题或内容
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        String content = request.getLabel(0);
                        String oldContent = "";
                        // Flag 38 picks the field: true edits the title, false the content. The
                        // replaced text is kept in oldContent for the protocol call.
                        boolean bTitle = request.getFlag38();
                        if (bTitle) {
                            oldContent = task.getTitle();
                            task.setTitle(content);
                        } else {
                            oldContent = task.getContent();
                            task.setContent(content);
                        }
                        String userInfo = "";
                        int divideType = request.getValue29();
                        // Same rule as case 3: the JSON detail is sent only when the divide type
                        // is not 2, and a JSONException leaves userInfo empty.
                        if (divideType != 2) {
                            int timeStamp = request.getStart();
                            boolean beforeHasSend = request.getFlag30();
                            boolean before = request.getFlag31();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("nowtimestamp", TimeUtil.toGmt8Time(timeStamp));
                                json.put("repeattype", task.getRepeatMode());
                                json.put("repeattime", WorkTask.formatRepeatDays(task.getRepeatMode(), task.getSendDays()));
                                json.put("dividetype", divideType);
                                json.put("hasvalidbefore", beforeHasSend);
                                json.put("hasvalidafter", before);
                                userInfo = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        WorkTaskProtocol.sendModifyTaskTitleOrContent(request.getValue62(), oldContent, bTitle, userInfo, task);
                        break;
                    }
                    case 14: { //发送日期
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        // Unlike case 7, this list is only sent to the server and the task's
                        // stored dates stay unchanged.
                        UniqueList<Integer> oldSendDays = new UniqueList<>();
                        int size = request.getCountB(0);
                        for(int i=0;i<size; ++i) {
                            oldSendDays.add(request.getMapped(0, i));
                        }
                        WorkTaskProtocol.sendRemindMembers(request.getValue62(), oldSendDays, task);
                        break;
                    }
                    case 9: { //任务的附件列表
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        int size = request.getSlot58(0);
                        HashList<Integer, AttachData> map = new HashList<>();
                        // Only ids already attached to the cached task are collected; an unknown
                        // id is skipped, so the map can hold fewer entries than the request's
                        // count, down to none.
                        for (int i=0; i<size; ++i) {
                            int attachId = request.getSlot51(0, i);
                            AttachData attach = task.getAttachment(attachId);
                            if (attach != null) {
                                map.putLast(attachId, attach);
                            }
                        }
                        WorkTaskProtocol.sendAddAttachments(request.getValue62(), map, task);
                        break;
                    }
                    case 10: {//更新附件信息
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        int size = request.getSlot58(0);
                        HashList<Integer, AttachData> map = new HashList<>();
                        // Each attachment is rebuilt from the request and overwrites the task's
                        // entry with the same id, then is collected in request order for the
                        // protocol call.
                        for (int i=0; i<size; ++i) {
                            int attachId = request.getSlot51(0, i);
                            AttachData attach = new AttachData(attachId);
                            attach.setHDirId(request.getSlot52(0, i));
                            attach.setFileId(request.getText53(0, i));
                            attach.setFileName(request.getText54(0, i));
                            attach.setFileSize(request.getSlot55(0, i));
                            attach.setCreateTime(request.getSlot56(0, i));
                            attach.setSendDigitId(request.getText59(0, i));
                            attach.setSendUid(request.getSlot57(0, i));
                            task.putAttachment(attachId, attach);
                            map.putLast(attachId, attach);
                        }
                        WorkTaskProtocol.sendDeleteAttachments(request.getValue62(), map, task);
                        break;
                    }
                    case 12: {
                        int taskId = request.getLimit(0);
                        WorkTask task = workTaskMap.get(taskId);
                        if (task == null) {
                            return;
                        }
                        // Needs only the cached task to exist; the start value and value 61 pass
                        // straight through to the record request.
                        WorkTaskProtocol.sendGetTaskRecord(request.getValue62(), request.getStart(), request.getValue61(), task);
                        break;
                    }
                    case 20:{
                        // Reads only row 0 of the attachment slots and needs no cached task, so it
                        // works for attachments of tasks that were never loaded.
                        AttachData attach = new AttachData(request.getSlot51(0, 0));
                        attach.setHDirId(request.getSlot52(0, 0));
                        attach.setFileId(request.getText53(0, 0));
                        attach.setFileName(request.getText54(0, 0));
                        attach.setFileSize(request.getSlot55(0, 0));
                        attach.setCreateTime(request.getSlot56(0, 0));
                        attach.setSendDigitId(request.getText59(0, 0));
                        attach.setSendUid(request.getSlot57(0, 0));
                        WorkTaskProtocol.sendDeleteAttach(request.getValue62(), attach);
                        break;
                    }
                    case 15: { //请求日程概要
                        // The cached summary, if any, is shown at once; the server request follows
                        // so newer settings can replace it.
                        sendTaskSummary();
                        WorkTaskProtocol.sendGetCalendarSettings();
                        break;
                    }
                    case 17: {
                        // The flags and arrays are the same slots sendTaskSummary fills, so the
                        // foreground reads and writes these settings in one layout.
                        WorkTaskProtocol.sendModifyCalendarSettings(WorkRemindSettings.toJson(request.getFlag44(),request.getFlag45(), request.getIntArray46(), request.getFlag48(), request.getIntArray47()));
                        break;
                    }
                    case 19: { //获取网盘的参数
                        int entId = request.getValue62();
                        EnterpriseWorkTaskData data = enterpriseTaskMap.get(entId);
                        // Cached parameters are pushed first when the enterprise is known; the
                        // server is asked in every case.
                        if (data != null) {
                            data.sendParameters();
                        }
                        // 发送一次请求服务器
                        WorkTaskProtocol.sendGetWangPanParameter(entId);
                        break;
                    }
                    case 13: {
                        int taskId = request.getLimit(0);
                        // A cached task is pushed at once and then fetched in full. An unknown id
                        // first gets an empty placeholder through getWorkTask, with its priority
                        // and parent set. Only the server fetch runs then, because the placeholder
                        // has nothing worth showing.
                        if (workTaskMap.containsKey(taskId)) {
                            refreshOneWorkTask(request.getValue62(), taskId, true, true);
                        } else {
                            WorkTask task = getWorkTask(taskId);
                            task.setPriority(request.getStatus(0));
                            task.setParentId(request.getValue62());
                            refreshOneWorkTask(request.getValue62(), taskId, false, true);
                        }
                        break;
                    }
                    case 22: {
                        int enterpriseId = request.getValue62();
                        EnterpriseWorkTaskData data = enterpriseTaskMap.get(enterpriseId);
                        // Base and bound give the date range, start to end. With flag 63 the
                        // cached dates are cleared and the server is always asked. Otherwise, if
                        // sendDateHint returns true, the cache answered and no request goes out.
                        // An unknown enterprise always goes to the server.
                        int start = request.getBase(0);
                        int end = request.getBound(0);
                        if (data != null) {
                            if (request.getFlag63()) {
                                data.clearDates();
                            } else {
                                if (data.sendDateHint(start, end)) {
                                    break;
                                }
                            }
                        }
                        WorkTaskProtocol.sendGetTaskDateHint(enterpriseId, start, end);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Never returns null: an unknown id gets a new empty WorkTask stored under that id, so later
     * lookups find it.
     */
    @NonNull
    public WorkTask getWorkTask(int taskId) {
        WorkTask work = workTaskMap.get(taskId);
        if ( work == null) {
            work = new WorkTask(taskId);
            workTaskMap.put(taskId, work);
        }
        return work;
    }

    /**
     * Pushes the cached list only if the arguments match the view stored by sub-command 1. For
     * example, with stored (5, 0, 20), a call with (5, 20, 20) only logs, because the foreground
     * has since moved on.
     */
    public void refreshEnterpriseTaskList(int erId, int offset, int limit) {
        if (listEnterpriseId == erId && listOffset == offset
                && listLimit == limit) {
            // A matching view with no cached enterprise data sends nothing; only the server reply
            // can fill it later.
            EnterpriseWorkTaskData data = enterpriseTaskMap.get(erId);
            if (data == null) {
                AppLogger.logInfo("workCalendar~", "WorkTaskBG(notifyFGRefreshWorkTaskList) :no enterprise work task data ");
                return;
            }
            data.sendTaskList(offset, limit);
        } else {
            AppLogger.logInfo("workCalendar~", "WorkTaskBG, notifyFGRefreshWorkTaskList, FG UI is changed");
        }
    }

    /**
     * mayLocal pushes the cached task to the foreground as a one-record sub-command 2 reply. force
     * asks the server for full detail. Both can run in one call, and with neither flag nothing
     * happens. An unknown id only logs an error.
     */
    public void refreshOneWorkTask(int entId, int workId, boolean mayLocal, boolean force) {
        WorkTask work = workTaskMap.get(workId);
        if (work != null) {
            if (mayLocal) {
                TopicRequest request = TopicRequest.ofSubCmd(2);
                request.setPageSize(1); //只获取一个
                request.applyRecord(0, work);
                request.setValue62(entId);
                m_service.sendPm(request);
            }
            if (force) {
                WorkTaskProtocol.sendGetTaskDetail(entId, work);
            }
        } else {
            AppLogger.logError("workCalendar~", "WorkTaskBG, refreshOneWorkTask, BG not have this data:"+workId);
        }
    }

    /**
     * Copies the cached settings into a sub-command 15 reply, using the same flag and array slots
     * that sub-command 17 reads. It does nothing until getTaskSummary has created the settings.
     */
    public void sendTaskSummary() {
        if (taskSummary == null) {
            return;
        }
        TopicRequest taskRequest = TopicRequest.ofSubCmd(15);
        taskRequest.setFlag44(taskSummary.isRemindMe());
        taskRequest.setFlag45(taskSummary.isPlanRemind());
        taskRequest.setIntArray46(taskSummary.getPlanRemindTime());
        taskRequest.setFlag48(taskSummary.isStatisticsRemind());
        taskRequest.setIntArray47(taskSummary.getStatisticsRemindTime());
        m_service.sendPm(taskRequest);
    }

    /**
     * Returns every field to its constructor state. listEnterpriseId goes back to -1 so stale list
     * replies are dropped. Removing the summary makes sendTaskSummary silent until it is created
     * again.
     */
    @Override
    public void clean() {
        listEnterpriseId = -1;
        listOffset = listLimit = 0;
        workTaskMap.clear();
        enterpriseTaskMap.clear();
        taskSummary = null;
    }
}
