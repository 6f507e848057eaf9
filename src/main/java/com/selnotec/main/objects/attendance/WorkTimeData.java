/*
 * Holds one start and end work time pair plus an id, with the pair defaulting to 32400 and 64800.
 * It converts the pair to and from the "start,end" text that AttendanceRuleData joins with ';'.
 * The id is not part of that text.
 */
package com.selnotec.main.objects.attendance;

import com.selnotec.main.misc.StringUtils;

import java.io.Serializable;
import java.util.List;

public class WorkTimeData implements Serializable {

    private static final int SECONDS_FOR_9 = 32400;
    private static final int SECONDS_FOR_18 = 64800;

    private int mToWorkTime = SECONDS_FOR_9;
    private int mOffWorkTime = SECONDS_FOR_18;
    private int mId;

    public int getToWorkTime() {
        return mToWorkTime;
    }

    public void setToWorkTime(int toWorkTime) {
        this.mToWorkTime = toWorkTime;
    }

    public int getOffWorkTime() {
        return mOffWorkTime;
    }

    public void setOffWorkTime(int offWorkTime) {
        this.mOffWorkTime = offWorkTime;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getWorkTime() {
        return mToWorkTime + "," + mOffWorkTime;
    }


    /**
     * If the split yields fewer than two values the current pair stays unchanged; values after the
     * second are ignored, so "100,200,300" sets 100 and 200.
     */
    public void setWorkTime(String workTime) {
        List<Integer> time = StringUtils.splitToIntegers(workTime, ",");
        if (time.size() < 2) {
            return;
        }
        mToWorkTime = time.get(0);
        mOffWorkTime = time.get(1);
    }

}
