/*
 * Holds one schedule or reminder entry, with its repeat weekdays kept as text in remark next to
 * the numeric repeatDays value. shiftToNextDay reads remark through ReminderData.parseDays and
 * moves repeatDays forward to the next listed weekday. updateRemarkFromDay writes remark back from
 * repeatDays for mode 3. encodeType and decodeType translate type codes in both directions.
 */
package com.selnotec.main.objects;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.viewData.ReminderData;

import java.util.ArrayList;

public class ScheduleInfo {
    private int kind = -1;
    private int level = 0;
    private int mode = 1;
    private int repeatDays = 0;
    private int duration = 0;
    private String title = null;
    private String summary = null;
    private int priority = 0;
    private ArrayList<String> tags = new ArrayList<>();
    private HashList<String, String> extras = null;
    private int step = 1;
    private int interval = 1;
    private int deadline = -1;
    private int offset = 0;
    private int limit = -1;
    private ArrayList<String> extraList = null;
    private int status = 0;
    private String remark = "";
    private int ticket = -1;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTicket() {
        return ticket;
    }

    public void shiftToNextDay() {
        int[] dayNumber = ReminderData.parseDays(this.remark);
        // Null from parseDays leaves repeatDays unchanged.
        if (dayNumber == null) {
            return;
        }
        int today = TimeUtil.getWeekdayIndex(repeatDays);
        // Eight slots let weekday numbers serve directly as indexes; the scan below uses 1 to 7,
        // and parsed numbers must lie in 0 to 7 or the indexing throws.
        boolean[] dayMap = {false, false, false, false, false, false, false, false};
        for (int ii = 0; ii < dayNumber.length; ++ii) {
            dayMap[dayNumber[ii]] = true;
        }
        // Nothing moves when today's weekday is already listed.
        if (dayMap[today] == true) {
            return;
        }
        int distance = 0;
        // Walks forward from the next weekday, wrapping 8 back to 1 and counting steps until it
        // reaches a listed weekday. Example: today 5 with only 1 listed visits 6, 7 and 1, and
        // adds 3 × 1440 × 60 = 259200. Reaching today again ends the loop with no change.
        for (int index = today + 1; ; ++index) {
            if (index >= 8) {
                index = 1;
            }
            if (index == today) {
                break;
            }
            ++distance;
            if (dayMap[index] == true) {
                this.repeatDays = this.repeatDays + 1440 * 60 * distance;
                return;
            }
        }

        return;
    }

    public void updateRemarkFromDay() {
        // Only a nonzero repeatDays with a mode other than 10 rewrites remark. Mode 3 stores the
        // weekday index as text, e.g. "4", and every other mode clears it.
        if (this.repeatDays != 0  && this.mode != 10) {
            if (this.mode == 3) {
                this.remark = "" + TimeUtil.getWeekdayIndex(this.repeatDays);
        } else {
            this.remark = "";
        }
        }
    }

    public void addTag(String tag) {
        // Recreates the list if it was null, and skips a tag that is already present.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
    }

    /**
     * Maps 0 to 0, 3 to 1 and 1 to 2; every other value, including 2, becomes 0.
     */
    public static int encodeType(int type) {
        if (type == 0) {
            return 0;
        }
        else if (type == 3) {
            return 1;
        }
        else if (type == 1) {
            return 2;
        }
        else {
            return 0;
        }
    }

    /**
     * Reverse of encodeType: 0 to 0, 1 to 3, 2 to 1 and anything else to 0. So
     * decodeType(encodeType(t)) gives back t only for 0, 1 and 3.
     */
    public static int decodeType(int type) {
        if (type == 0) {
            return 0;
        }
        else if (type == 1) {
            return 3;
        }
        else if (type == 2) {
            return 1;
        }
        else {
            return 0;
        }
    }
}
