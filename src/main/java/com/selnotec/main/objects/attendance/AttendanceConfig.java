/*
 * Holds the settings of one attendance rule whose id is fixed at construction. The work start and
 * end times have no setters and are filled only by parseWorkTime from a semicolon- and
 * comma-separated string. containsDay answers from the array passed to setDayIndexes.
 */
package com.selnotec.main.objects.attendance;

import android.support.annotation.NonNull;

public class AttendanceConfig {
    private final int ruleId;
    private int fromTime;
    private int toTime;
    private int maxCount;
    private int fromDay;
    private int toDay;
    private String name;
    private int toWorkTime;
    private int offWorkTime;
    private String remark;
    private String[] dayNames = null;
    private String[] nameList = null;
    /**
     * The three arrays stay null until their setters run, and the setters store the caller's
     * arrays as given, so later changes the caller makes show here.
     */
    private int[] dayIndexes = null;

    public AttendanceConfig(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getFromDay() {
        return fromDay;
    }

    public void setFromDay(int fromDay) {
        this.fromDay = fromDay;
    }

    public int getToDay() {
        return toDay;
    }

    public void setToDay(int toDay) {
        this.toDay = toDay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getToWorkTime() {
        return toWorkTime;
    }

    public int getOffWorkTime() {
        return offWorkTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String[] getDayNames() {
        return dayNames;
    }

    public void setDayNames(String[] dayNames) {
        this.dayNames = dayNames;
    }

    public String[] getNameList() {
        return nameList;
    }

    public void setNameList(String[] nameList) {
        this.nameList = nameList;
    }

    public void setDayIndexes(int[] dayIndexes) {
        this.dayIndexes = dayIndexes;
    }

    /**
     * Searches the array linearly, and while no array has been set it reports every day as not
     * contained.
     */
    public boolean containsDay(int d) {
        if (dayIndexes == null) {
            return false;
        }

        for (int i : dayIndexes) {
            if (i == d) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first ';' segment is used, and it needs at least two ',' parts, so
     * "32400,64800;46800,72000" sets 32400 and 64800. For ";" the split drops empty strings and
     * leaves no segment, and "" leaves one empty part; both return without change. A non-number
     * throws NumberFormatException, and if only the second part fails, toWorkTime has already been
     * set.
     */
    public void parseWorkTime(@NonNull String str) {
        String[] ss = str.split(";");
        if (ss.length <= 0) {
            return;
        }
        ss = ss[0].split(",");
        if (ss.length < 2) {
            return;
        }
        toWorkTime = Integer.parseInt(ss[0]);
        offWorkTime = Integer.parseInt(ss[1]);
    }

}
