/*
 * Holds one group's work tasks, indexed by year and then month, along with a title, content and
 * file id list and a WorkTaskDateCache of task dates. Callers fill the month maps through getTasks
 * and set the title and content. The send methods then build a TopicRequest from this state and
 * pass it to CoService.
 */
package com.selnotec.main.objects.task;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.processPM.TopicRequest;

public class EnterpriseWorkTaskData
{
    private int groupId = -1;

    private WorkTaskDateCache dateCache;
    /**
     * Maps year to month to a keyed map of tasks; getTasks appends new year and month maps with
     * putLast.
     */
    private HashList<Integer, HashList<Integer, HashList<Integer, WorkTask>>> taskMap = null;

    private String title = null;
    private String[] fileIds = null;
    private String content = null;

    public EnterpriseWorkTaskData(int groupId) {
        this.groupId = groupId;
        taskMap = new HashList<Integer, HashList<Integer, HashList<Integer, WorkTask>>>();
        dateCache = new WorkTaskDateCache();
    }

    public void setTitle(String title_str) {
        title = title_str;
    }

    public void setContent(String content_str, String[] fileIds_array) {
        content = content_str;
        fileIds = fileIds_array;
    }

    /**
     * Logs the file id count first, then returns silently unless title and content are non-empty
     * and fileIds is set; an empty array still passes.
     */
    public void sendParameters() {
        AppLogger.logFatal("workCalendar~", "EnterpriseWorkTaskData(notifyFGWangPanParameter) : " + (fileIds == null ? null : fileIds.length));
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || fileIds == null) return;

        TopicRequest r = TopicRequest.ofSubCmd(19);
        r.setValue62(groupId);
        r.setText49(title);
        r.setStringArray50(fileIds);
        r.setText60(content);

        CoService.getInstance().sendPm(r);
    }

    /**
     * Returns the live month map, creating empty year and month maps on first use, so tasks added
     * to it are the ones sendTaskList reports.
     */
    public HashList<Integer, WorkTask> getTasks(int year, int month) {
        HashList<Integer, HashList<Integer, WorkTask>> yearMap = taskMap.get(year);
        if (yearMap == null) {
            yearMap = new HashList<Integer, HashList<Integer, WorkTask>>();
            taskMap.putLast(year, yearMap);
        }
        HashList<Integer, WorkTask> monthMap = yearMap.get(month);
        if (monthMap == null) {
            monthMap = new HashList<Integer, WorkTask>();
            yearMap.putLast(month, monthMap);
        }
        return monthMap;
    }

    /**
     * Sends nothing when getTasks was never called for this year and month. The sort reorders the
     * stored month map itself, so later getAt calls see the new order.
     */
    public void sendTaskList(final int year, final int month) {
        HashList<Integer, HashList<Integer, WorkTask>> yearMap = taskMap.get(year);
        if (yearMap == null) return;

        HashList<Integer, WorkTask> monthMap = yearMap.get(month);
        if (monthMap == null) return;

        // unhandled tasks first, then by descending source id
        monthMap.sortByValue(new ObjectComparator<WorkTask>() {
            @Override
            public int compare(WorkTask object1, WorkTask object2) {
                if (object1.isHandled(year, month)) {
                    if (!object2.isHandled(year, month)) return 1;
                }
                else if (object2.isHandled(year, month)) {
                    return -1;
                }
                // Among tasks with the same handled state, the larger source id comes first: for
                // ids 3 and 7 this returns 4, which puts 7 ahead.
                return object2.getSourceId() - object1.getSourceId();
            }
        });

        TopicRequest r = TopicRequest.ofSubCmd(1);
        r.setFlag28(true);
        r.setValue62(groupId);
        int count = monthMap.size();
        r.setEnd(year);
        r.setStart(month);
        AppLogger.logInfo("workCalendar~", "WorkTaskBG,SUB_GET_TASK_LIST,direct refresh, " + count);
        int handled = 0;
        int unhandled = 0;
        // Each task id goes into the full list at its sorted position and also into the next free
        // slot of the handled or unhandled list. The three counts are written after the loop; for
        // three tasks with one handled, setPageSize, setTotal and setPageIndex get 3, 1 and 2.
        for (int i = 0; i < count; i++) {
            WorkTask task = monthMap.getAt(i);
            int taskId = task.getTaskId();
            r.setLimit(i, taskId);
            if (task.isHandled(year, month)) {
                r.setLevel(handled, taskId);
                handled++;
            }
            else {
                r.setRank(unhandled, taskId);
                unhandled++;
            }
        }
        r.setPageSize(count);
        r.setTotal(handled);
        r.setPageIndex(unhandled);

        CoService.getInstance().sendPm(r);
    }

    public WorkTaskDateCache getDateCache() {
        return dateCache;
    }

    public boolean sendDateHint(int begin_time, int end_time) {
        return dateCache.sendDateHint(groupId, begin_time, end_time);
    }

    public void clearDates() {
        dateCache.clear();
    }
}
