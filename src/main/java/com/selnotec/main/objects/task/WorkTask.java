/*
 * Models one work task: its descriptive fields, a repeat mode with repeat days, the set of dates
 * it applies to, its attachments and per-date handled marks. markHandled and parseHandledDates
 * record values only for dates already in taskDates, and isHandled reads them back according to
 * repeatMode. The static helpers convert repeat days between comma-separated strings and integer
 * lists, and turn attachments into a JSON array. Mode 2 shifts week days by one, mode 3 uses
 * zero-based numbers and mode 4 packs month and day into one integer.
 */
package com.selnotec.main.objects.task;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.AttachData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTask
{
    private int taskId = -1;

    private int priority = 0;

    private int parentId = -1;

    private String title = "";

    private String content = "";

    /**
     * Read through getSourceId; EnterpriseWorkTaskData sorts tasks by it in descending order.
     */
    private int orderNo;

    private int startTime = 0;

    /**
     * In mode 0, markHandled(..., false) removes the whole date entry and isHandled accepts any
     * non-empty entry; other values remove and match single values instead.
     */
    private int repeatMode = 0;

    private UniqueList<Integer> sendDays = null;

    private int endTime = 0;

    private int maxCount = 0;

    /**
     * Maps a date to its handled values; stays null until the first markHandled with done set or a
     * parseHandledDates call creates it.
     */
    private HashList<Integer, UniqueList<Integer>> handledDates = null;

    private HashList<Integer, AttachData> attachments = null;

    /**
     * Dates the task applies to; the constructor creates it empty, and markHandled and
     * parseHandledDates ignore any date not in it.
     */
    private UniqueList<Integer> taskDates = null;

    private int progress = 0;
    private boolean finished = false;

    public WorkTask(int taskId) {
        this.taskId = taskId;
        taskDates = new UniqueList<Integer>();
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSourceId(int orderId) {
        this.orderNo = orderId;
    }

    public int getSourceId() {
        return this.orderNo;
    }

    public void setEndTime(int expireTime) {
        this.endTime = expireTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
    public int getMaxCount() {
        return this.maxCount;
    }

    public HashList<Integer, UniqueList<Integer>> getHandledDates() {
        return handledDates;
    }

    public void setHandledDates(HashList<Integer, UniqueList<Integer>> map) {
        this.handledDates = map;
    }

    /**
     * Stored as passed; it becomes the set that markHandled and parseHandledDates check.
     */
    public void setTaskDates(UniqueList<Integer> dates) {
        this.taskDates = dates;
    }

    public UniqueList<Integer> getTaskDates() {
        return taskDates;
    }

    /**
     * A date must be added here before markHandled or parseHandledDates will accept it.
     */
    public void addTaskDate(int date) {
        taskDates.add(date);
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public UniqueList<Integer> getSendDays() {
        return sendDays;
    }

    public void setSendDays(UniqueList<Integer> sendByDay) {
        this.sendDays = sendByDay;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public HashList<Integer, AttachData> getAttachments() {
        return attachments;
    }

    /**
     * Creates the map on first use; entries are appended with putLast.
     */
    public void putAttachment(int key, AttachData attachment) {
        if (attachments == null) {
            attachments = new HashList<Integer, AttachData>();
        }
        attachments.putLast(key, attachment);
    }

    /**
     * A null map adds nothing; entries are copied one by one in the map's order through
     * putAttachment.
     */
    public void putAttachments(HashList<Integer, AttachData> map) {
        int size = map == null ? 0 : map.size();
        for (int i = 0; i < size; i++) {
            int key = map.keyAt(i);
            AttachData val = map.getAt(i);
            putAttachment(key, val);
        }
    }

    /**
     * Returns null when no attachment was ever added; otherwise the lookup goes through remove on
     * the map.
     */
    public AttachData getAttachment(int key) {
        if (attachments == null) return null;

        return attachments.remove(key);
    }

    /**
     * Ignored for dates not in taskDates. Marking done creates the date's list if needed and adds
     * weekDay. Unmarking in repeat mode 0 drops the date entirely; other modes remove only weekDay
     * and keep the entry even when empty, and isHandled treats an empty entry as not handled.
     */
    public void markHandled(int date, int weekDay, boolean done) {
        if (!taskDates.contains(date)) return;

        if (done) {
            if (handledDates == null) {
                handledDates = new HashList<Integer, UniqueList<Integer>>();
            }

            UniqueList<Integer> list = handledDates.get(date);
            if (list == null) {
                list = new UniqueList<Integer>();
                handledDates.putLast(date, list);
            }

            list.add(weekDay);
        }
        else {
            if (handledDates != null) {
                // repeat mode 0: no repetition, drop the whole entry
                if (repeatMode == 0) {
                    handledDates.remove(date);
                }
                else {
                    UniqueList<Integer> list = handledDates.get(date);
                    if (list != null) {
                        list.remove(weekDay);
                    }
                }
            }
        }
    }

    /**
     * In repeat mode 0, any non-empty entry for the date counts as handled whatever weekDay is.
     * Otherwise each stored value is truncated with TimeUtil.truncateToDay and compared with weekDay.
     * An entry that exists but is empty counts as not handled.
     */
    public boolean isHandled(int date, int weekDay) {
        if (handledDates == null || !handledDates.containsKey(date)) return false;

        UniqueList<Integer> list = handledDates.get(date);
        int size = list.size();

        if (repeatMode == 0 && size > 0) return true;

        for (int i = 0; i < size; i++) {
            if (weekDay == TimeUtil.truncateToDay(list.get(i))) return true;
        }
        return false;
    }

    /**
     * Replaces the handled values for one date. The call is ignored, and existing values kept,
     * when the date is not a task date or the string is empty. Bad entries are skipped one at a
     * time, and each value goes through TimeUtil.fromGmt8Time.
     */
    public void parseHandledDates(int date, String datesStr) {
        if (!taskDates.contains(date)) return;

        if (TextUtils.isEmpty(datesStr)) return;

        String[] dateArray = datesStr.split(",");

        if (handledDates == null) {
            handledDates = new HashList<Integer, UniqueList<Integer>>();
        }

        UniqueList<Integer> list = handledDates.get(date);
        if (list == null) {
            list = new UniqueList<Integer>();
            handledDates.putLast(date, list);
        }
        else
            list.clear();

        int len = dateArray.length;
        AppLogger.logVerbose("WorkTask, setHandledDatesByString, taskId: " + taskId + " , size: " + len);
        // The date's list has already been cleared and registered, so a string made only of bad
        // entries leaves an empty list that isHandled reads as not handled.
        for (String s : dateArray) {
            try {
                int value = TimeUtil.fromGmt8Time(Integer.valueOf(s));
                list.add(value);
            }
            catch (NumberFormatException e) {
                AppLogger.logError("workCalendar~", "WorkTask(setHandledDatesByString) error: " + s);
            }
        }
    }

    /**
     * Writes one JSON object per attachment, in map order, with eight fields under fixed keys; a
     * null map gives "[]". A JSONException stops the loop, and the objects added so far are still
     * returned.
     */
    public static String attachmentsToJson(HashList<Integer, AttachData> attachments) {
        int size = attachments == null ? 0 : attachments.size();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < size; i++) {
                AttachData sr = attachments.getAt(i);
                JSONObject json = new JSONObject();

                json.put("affixId", sr.getAttachId());
                json.put("hDirId", sr.getHDirId());
                json.put("fileId", sr.getFileId());
                json.put("fileName", sr.getFileName());
                json.put("fileSize", sr.getFileSize());
                json.put("createTime", sr.getCreateTime());
                json.put("sendId", sr.getSendDigitId());
                json.put("sendUid", sr.getSendUid());

                array.put(i, json);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Returns null for an empty string and an empty list for modes other than 2, 3 and 4. Numeric
     * parse failures are logged and that entry is skipped.
     */
    public static UniqueList<Integer> parseRepeatDays(int mode, String dayStr) {
        if (TextUtils.isEmpty(dayStr)) return null;

        String[] days = dayStr.split(",");
        UniqueList<Integer> list = new UniqueList<Integer>();
        switch (mode) {
            case 2: {
                // week days, kept sorted
                for (String s : days) {
                    try {
                        int day = Integer.valueOf(s);
                        // Shifts the day down by one modulo 7: 1 becomes 0, 7 becomes 6, and 0
                        // also becomes 6.
                        day = previousDay(day);
                        int size = list.size();
                        // Keeps the list ascending: inserting 2 into [1, 4] stops at 4 and puts it
                        // at index 1. When no larger value exists, i ends equal to size and the
                        // day is appended.
                        int i = 0;
                        for (i = 0; i < size; i++) {
                            int val = list.get(i);
                            if (day < val) {
                                list.insert(i, day);
                                break;
                            }
                        }
                        if (i == size) {
                            list.add(day);
                        }
                    }
                    catch (NumberFormatException e) {
                        AppLogger.logError("workCalendar~", "WorkTask(getRepeatTimesByString) error1: " + s);
                    }
                }
                break;
            }
            case 3: {
                for (String s : days) {
                    try {
                        int day = Integer.valueOf(s);
                        // Mode 3 numbers are stored one lower, in input order: "1,15" becomes [0,
                        // 14].
                        day = toZeroIndex(day);
                        list.add(day);
                    }
                    catch (NumberFormatException e) {
                        AppLogger.logError("workCalendar~", "WorkTask(getRepeatTimesByString) error2: " + s);
                    }
                }
                break;
            }
            case 4: {
                // entries of the form "month-day"
                for (String s : days) {
                    try {
                        String[] monthDay = s.split("-");
                        // Entries without a dash are skipped without logging, and parts after the
                        // second are ignored. For "3-15" the month becomes 2 and the day 14,
                        // stored as 2*31+14 = 76.
                        if (monthDay.length >= 2) {
                            int month = Integer.valueOf(monthDay[0]);
                            month = toZeroIndex(month);
                            int day = Integer.valueOf(monthDay[1]);
                            day = toZeroIndex(day);
                            int code = encodeMonthDay(month, day);
                            list.add(code);
                        }
                    }
                    catch (NumberFormatException e) {
                        AppLogger.logError("workCalendar~", "WorkTask(getRepeatTimesByString) error3: " + s);
                    }
                }
                break;
            }
        }
        return list;
    }

    /**
     * Reverses parseRepeatDays for modes 2 to 4, joining values with commas; a null or empty list,
     * or any other mode, gives an empty string. Mode 2 adds one modulo 7, so 6 is written as 0 and
     * a parsed "7" comes back as "0".
     */
    public static String formatRepeatDays(int mode, UniqueList<Integer> dayList) {
        StringBuilder sb = new StringBuilder();
        if (dayList != null && dayList.size() > 0) {
            int size = dayList.size();
            int i = 0;
            int lastIndex = size - 1;
            switch (mode) {
                case 2: {
                    for (i = 0; i < lastIndex; i++) {
                        int val = dayList.get(i);
                        val = nextDay(val);
                        sb.append(String.valueOf(val));
                        sb.append(",");
                    }
                    int val = dayList.get(lastIndex);
                    val = nextDay(val);
                    sb.append(String.valueOf(val));
                    break;
                }
                case 3: {
                    for (i = 0; i < lastIndex; i++) {
                        int val = dayList.get(i);
                        val = toOneIndex(val);
                        sb.append(String.valueOf(val));
                        sb.append(",");
                    }
                    int val = dayList.get(lastIndex);
                    val = toOneIndex(val);
                    sb.append(String.valueOf(val));
                    break;
                }
                case 4: {
                    for (i = 0; i < lastIndex; i++) {
                        int val = dayList.get(i);
                        // For example, 76 splits into [2, 14], which is written as "3-15".
                        int[] monthDay = decodeMonthDay(val);
                        sb.append(String.valueOf(monthDay[0] + 1));
                        sb.append("-");
                        sb.append(String.valueOf(monthDay[1] + 1));
                        sb.append(",");
                    }
                    int val = dayList.get(lastIndex);
                    int[] monthDay = decodeMonthDay(val);
                    sb.append(String.valueOf(monthDay[0] + 1));
                    sb.append("-");
                    sb.append(String.valueOf(monthDay[1] + 1));
                    break;
                }
                default:
            }
        }
        return sb.toString();
    }

    private static int previousDay(int val) {
        val = (val + 6) % 7;
        return val;
    }

    private static int nextDay(int val) {
        return (val + 1) % 7;
    }

    /**
     * Pairs with encodeMonthDay (month*31+day, both zero-based); the pair is recovered only while
     * the day stays below 31.
     */
    public static int[] decodeMonthDay(int val) {
        return new int[] {val / 31, val % 31};
    }

    public static int encodeMonthDay(int month, int day) {
        return month * 31 + day;
    }

    private static int toZeroIndex(int val) {
        return val - 1;
    }

    private static int toOneIndex(int val) {
        return val + 1;
    }
}
