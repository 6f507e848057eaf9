/*
 * Holds a work task record's state code, sort index, remark, extra data and member count, plus
 * static helpers that build and parse compact strings. buildModifyString and parseRepeatTime use a
 * "start-end:code:days" layout, and describeRepeat turns such a string into readable text with
 * localized resources. buildMembersString and parseMembers handle semicolon-wrapped,
 * comma-separated id lists. buildStateString joins two ints with a colon, and parseStateString
 * reads such a pair back.
 */
package com.selnotec.main.viewData;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.task.WorkTask;

public class WorkTaskRecord {
    private int stateCode = 0;
    private int sortIndex = 0;
    private String remark = "";
    private String extraData = "";
    private int memberCount = 0;


    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getSortIndex() {
        return  sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * The text is the start date, then either the start marker (when the end is 0) or the "to"
     * marker and the end date, then a repeat clause chosen by the type code. For weekly, monthly
     * and yearly repeats, the days are joined with full-width commas and the last day has none. An
     * unknown code gives only the date part, and an unparsable string gives an empty string.
     */
    static public  String describeRepeat(BaseActivity activity, String modifyString) {

        int[] data = parseRepeatTime(modifyString);
        if (data == null) {
            AppLogger.logFatal("workCalendar~", "WorkTaskRecordViewData, " +
                    "getWorkRepeatDescriptionForRecord,retrun null");
            return "";
        }
        StringBuilder description = new StringBuilder(TimeUtil.formatSeconds(data[0], "yyyy-MM-dd"));

        if (data[1] == 0) {
            description.append(activity.getStringRes(R.string.start));
        } else {
            String endDate = TimeUtil.formatSeconds(data[1], "yyyy-MM-dd");
            description.append(activity.getStringRes(R.string.to));
            description.append(endDate);
        }
        String separator;
        // data[2] is the repeat type (daily, weekly, monthly, yearly); data[3..] hold the repeat days
        switch (data[2]) {
            case 1: {
                description.append("，");
                description.append(activity.getStringRes(R.string.every_day_repeat));
                break;
            }
            case 2: {
                int item;
                int lastIndex = data.length - 1;
                separator = "，";
                description.append(separator);
                description.append(activity.getStringRes(R.string.remind_looptype_per_week));
                // Every day before the last is followed by a separator, and the last is written
                // after the loop. With no days, the array length is 3 and lastIndex is 2, so the
                // loop never runs and item (3) differs from lastIndex, and no day is written. With
                // one day, the length is 4, the loop is skipped, and item equals lastIndex, so
                // that day is written alone.
                for (item = 3; item < lastIndex; item++) {
                    description.append(RemindRepeatData.getWeekDayText(activity, data[item]));
                    description.append(separator);
                }
                if (item == lastIndex)
                    description.append(RemindRepeatData.getWeekDayText(activity, data[lastIndex]));
                description.append(activity.getStringRes(R.string.remind_repeat));
                break;
            }
            case 3: {

                int item, lastIndex = data.length - 1;
                separator = "，";
                description.append(separator);
                description.append(activity.getStringRes(R.string.remind_looptype_per_month));
                for (item = 3; item < lastIndex; item++) {
                    // Days are stored zero-based and shown plus one, so a stored 0 prints as 1.
                    description.append(String.valueOf(data[item] + 1));
                    description.append(separator);
                }
                if (item == lastIndex)
                    description.append(String.valueOf(data[lastIndex] + 1));
                description.append(activity.getStringRes(R.string.remind_repeat));
                break;
            }
            case 4: {
                int item, lastIndex = data.length - 1;
                int[] array;
                separator = "，";
                description.append(separator);
                description.append(activity.getStringRes(R.string.remind_looptype_per_year));
                for (item = 3; item < lastIndex; item++) {
                    // WorkTask.decodeMonthDay splits each value into a zero-based month and day,
                    // both shown plus one; e.g. month 0 and day 14 print as 1, the month marker,
                    // 15 and the day marker.
                    array = WorkTask.decodeMonthDay(data[item]);
                    description.append(array[0] + 1);
                    description.append(activity.getStringRes(R.string.month));
                    description.append(array[1] + 1);
                    description.append(activity.getStringRes(R.string.day));
                    description.append(separator);
                }
                if (item == lastIndex) {
                    array = WorkTask.decodeMonthDay(data[lastIndex]);
                    description.append(array[0] + 1);
                    description.append(activity.getStringRes(R.string.month));
                    description.append(array[1] + 1);
                    description.append(activity.getStringRes(R.string.day));
                }
                description.append(activity.getStringRes(R.string.remind_repeat));
                break;
            }
        }
        return  description.toString();
    }

    /**
     * Produces start-end:code: followed by WorkTask.formatRepeatDays' text; e.g. 100, 200 and code
     * 1 give "100-200:1:" plus that text, which is the layout parseRepeatTime reads.
     */
    static public String buildModifyString(int startTime, int endTime, int repeatCode, UniqueList<Integer> repeatData) {
        String prefix  = String.valueOf(startTime) + "-" + String.valueOf(endTime) + ":" + String.valueOf(repeatCode) + ":";
        return prefix + WorkTask.formatRepeatDays(repeatCode, repeatData);
    }

    /**
     * The result is [start, end, code, days...]: both times pass through TimeUtil.fromGmt8Time,
     * and when a third colon field exists, WorkTask.parseRepeatDays supplies the days from index
     * 3. Since split drops trailing empty fields, "100-200:1:" has only two fields and yields
     * three elements with no days. Fewer than two fields, or a non-numeric number, logs and
     * returns null.
     */
    static private int[] parseRepeatTime(String modifyString) {
        String[]  parts = modifyString.split(":");


        if (parts.length < 2) {
            AppLogger.logFatal("workCalendar~", "CCWorkTaskRecordViewData(getRepeatTimeByModifyStr)" +
                    " : null, 1");
            return null;
        }
        String[] startEndTime = parts[0].split("-");

        int[] result;
        try {
            int code  = Integer.valueOf(parts[1]);
            UniqueList<Integer> data =  parts.length > 2 ? WorkTask.parseRepeatDays(code, parts[2]): null;
            int member;
            if (data != null) {
                // Three header slots come before the days, e.g. two days give length 5, with the
                // days copied to indexes 3 and 4.
                int resultLength = data.size() + 3;
                result = new int[resultLength];
                for(member = 3; member < resultLength; member++)
                    result[member] = data.get(member - 3);
            }
            else
                result = new int[3];

            result[0] = TimeUtil.fromGmt8Time(Integer.valueOf(startEndTime[0]));
            result[1] = TimeUtil.fromGmt8Time(Integer.valueOf(startEndTime[1]));
            result[2] = code;

        } catch (NumberFormatException e) {
            AppLogger.logError("workCalendar~", "CCWorkTaskRecordViewData(getRepeatTimeByModifyStr) " +
                    "error: " + modifyString);
            result = null;
        }
        return result;
    }

    /**
     * Ids are wrapped as ;a,b;; so that parseMembers finds the list in the second semicolon field;
     * e.g. 4 and 7 give ";4,7;;". A null or empty list gives just ";".
     */
    static public String buildMembersString(UniqueList<Integer> members) {
        StringBuilder stringBuilder = new StringBuilder(";");
        if (members != null && members.size() > 0) {
            for(int count = 0, limit = members.size() - 1; count < limit ; count++) {
                stringBuilder.append(members.get(count));
                stringBuilder.append(",");
            }
            // The last id is appended after the loop so that it gets no trailing comma.
            stringBuilder.append(members.tailElement());
            stringBuilder.append(";");
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }



    /**
     * Clears result and fills it with the ids from the second semicolon field, logging and
     * skipping any id that is not an integer. Because split drops trailing empty fields, ";" has
     * fewer than two fields and returns before clearing, which leaves result untouched. An empty
     * second field logs one error and leaves result empty.
     */
    static public void parseMembers(String modifyString, int repeatCode, int period, UniqueList<Integer> result) {
        String[]  parts = modifyString.split(";");
        if (parts.length < 2)
            return;
        String[] members = parts[1].split(",");
        result.clear();
        for(String member: members) {
            try {
                result.add(Integer.valueOf(Integer.valueOf(member)));
            } catch (NumberFormatException e) {
                AppLogger.logError("workCalendar~", "CCWorkTaskRecordViewData(setMembersByModifyStr) " +
                        "error: " + member);
            }
        }
    }


    /**
     * Joins the two values with a colon, e.g. 2 and 1700 give "2:1700".
     */
    static public String buildStateString(int state, int time) {
        try {
            return String.valueOf(state) + ":" + String.valueOf(time);
        } catch (NumberFormatException e) {
            AppLogger.logError("workCalendar~", "CCWorkTaskRecordViewData(getModifyStrOfState) " +
                    "error: " + state + " , " + time   );
            return "";
        }
    }

    /**
     * Returns two ints: the first colon field converted by TimeUtil.fromGmt8Time, then the second
     * field as is, and any further fields are ignored. Fewer than two fields, or a non-numeric
     * field, logs and returns null.
     */
    static public int[] parseStateString(String modifyString) {
        int[] result;
        String[]  parts = modifyString.split(":");
        if (parts.length < 2) {
            AppLogger.logFatal("workCalendar~", "CCWorkTaskRecordViewData(getStateByModifyStr) : return null");
            return null;
        }

        try {
            result = new int[2];
            result[0] = TimeUtil.fromGmt8Time(Integer.valueOf(parts[0]));
            result[1] = Integer.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            AppLogger.logError("workCalendar~", "CCWorkTaskRecordViewData(getStateByModifyStr) " +
                    "error: " + modifyString   );
            result = null;
        }
        return result;
    }
}
