/*
 * Builds the order-list query for CRMBaseFilter from a list of order states, a switch flag, a
 * year/quarter/month period, a reverse flag and a paging cursor. The period, switch and state
 * setters raise mChange only when a value actually differs. The caller can test it with isChange
 * and clear it with setChange(false). setJsonData joins the states with commas and turns the
 * period into start and end times through setTime. reset, resetFilter and clean each clear a wider
 * share of this state.
 */
package com.selnotec.main.filter;

import Decoder.BASE64Encoder;

import com.selnotec.main.misc.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFilter extends CRMBaseFilter {

    /**
     * The methods here never leave this empty. The constructor, setStatisticsState, resetFilter
     * and setState all add entries back after clearing, and getState relies on that.
     */
    private List<Integer> mStateList;
    private int mLastOrderId;

    private int mSwitch = 0;
    private int mReverse = 0;
    private int mLastUpdateTime;
    private int mPageCount = 20;

    /**
     * Dirty flag raised by the setters whose value changed. Only setChange clears it; reset,
     * resetFilter and clean leave it as is.
     */
    private boolean mChange = false;

    public OrderListFilter() {
        mStateList = new ArrayList<>();
        mStateList.add(0);
    }

    /**
     * Replaces the states with 3 to 6 without raising mChange or touching mSwitch; getState then
     * reports 3.
     */
    public void setStatisticsState() {
        mStateList.clear();
        mStateList.add(3);
        mStateList.add(4);
        mStateList.add(5);
        mStateList.add(6);
    }

    public void setChange(boolean change) {
        this.mChange = change;
    }

    public boolean isChange() {
        return mChange;
    }

    public void setLastOrderId(int id) {
        mLastOrderId = id;
    }

    public void setLastUpdateTime(int time) {
        mLastUpdateTime = time;
    }

    private int mYear;
    private int mQuarter;
    private int mMonth;

    public int getYear() {
        return mYear;
    }

    public int getQuarter() {
        return mQuarter;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setYear(int year) {
        if (year != mYear) {
            mChange = true;
            mYear = year;
        }
    }

    public void setQuarter(int quarter) {
        if (mQuarter != quarter) {
            mChange = true;
            mQuarter = quarter;
        }
    }

    public void setMonth(int month) {
        if (mMonth != month) {
            mChange = true;
            mMonth = month;
        }
    }

    public void setSwitch(int mSwitch) {
        if (this.mSwitch != mSwitch) {
            mChange = true;
            this.mSwitch = mSwitch;
        }
    }

    /**
     * Because && binds tighter than ||, the list is replaced only when it is empty or its first
     * entry differs. For example, from [3,4,5,6] a call with 3 changes nothing, while a call with
     * 0 gives [0]. The switch follows the state: 0 for state 0, otherwise 1. It is written
     * directly rather than through setSwitch.
     */
    public void setState(int state) {
        if (mStateList.size() > 0 && mStateList.get(0) != state || mStateList.size() <= 0) {
            mStateList.clear();
            mChange = true;
            mStateList.add(state);
            if (state == 0)
                mSwitch = 0;
            else
                mSwitch = 1;
        }
    }

    /**
     * Reads only the first entry, so after setStatisticsState it returns 3.
     */
    public int getState() {
        return mStateList.get(0);
    }

    public int getSwitch() {
        return mSwitch;
    }

    public int getReverse() {
        return mReverse;
    }

    public void setReverse(int reverse) {
        this.mReverse = reverse;
    }

    /**
     * Clears the cursor, the page count and the reverse flag, but leaves the states, the switch
     * and the period as they are.
     */
    public void resetReverse() {
        reset();
        mReverse = 0;
    }

    /**
     * Restores the default state list [0] and switch 0 without raising mChange.
     */
    public void resetFilter() {
        mStateList.clear();
        mStateList.add(0);
        mSwitch = 0;
    }

    /**
     * Rewinds paging to the first page: the cursor fields are zeroed and the page count goes back
     * to 20.
     */
    public void reset() {
        mLastOrderId = 0;
        mLastUpdateTime = 0;
        mPageCount = 20;
    }

    /**
     * Returns every field to its default except mChange, which keeps its value.
     */
    public void clean() {
        reset();
        resetFilter();
        mReverse = 0;
        mYear = 0;
        mQuarter = 0;
        mMonth = 0;
    }

    @Override
    protected void setJsonData(JSONObject jsonObj, BASE64Encoder bytesEncoder) throws JSONException {
        // Joins the states with commas and no trailing separator. For example, [3,4,5,6] becomes
        // "3,4,5,6" and [0] becomes "0".
        StringBuilder stateStr = new StringBuilder();
        for (int i = 0; i < mStateList.size(); i++) {
            stateStr.append(mStateList.get(i));
            if (i < mStateList.size() - 1)
                stateStr.append(",");
        }
        jsonObj.put("order_state", stateStr.toString());
        setTime(jsonObj);
        jsonObj.put("order_switch", mSwitch);
        jsonObj.put("last_order_id", mLastOrderId);
        jsonObj.put("last_update_time", mLastUpdateTime);
        jsonObj.put("page_count", mPageCount);
        jsonObj.put("reverse", mReverse);
    }

    // Range is the selected year, quarter or month; months are passed zero-based.
    public void setTime(JSONObject jsonObj) throws JSONException {
        // Both bounds stay 0 when mYear is 0, so the request then carries no period.
        int startTime = 0;
        int endTime = 0;
        // The finest level that is set wins: with no quarter, the whole year; with a quarter but
        // no month, that quarter; otherwise the month, whatever the quarter is. Quarter 2 starts
        // at month index 3 and ends at index 6. Quarter 4 ends at the first month of the next
        // year.
        if (mYear != 0) {
            if (mQuarter == 0) {
                startTime = TimeUtil.toDayStart(mYear, 0, 1);
                endTime = TimeUtil.toDayStart(mYear + 1, 0, 1);
            } else if (mMonth == 0) {
                startTime = TimeUtil.toDayStart(mYear, (mQuarter - 1) * 3, 1);
                if (mQuarter == 4)
                    endTime = TimeUtil.toDayStart(mYear + 1, 0, 1);
                else
                    endTime = TimeUtil.toDayStart(mYear, mQuarter * 3, 1);
            } else {
                // mMonth is one-based and is shifted down here; month 5 gives a start index of 4
                // and an end index of 5, and month 12 rolls over into the next year.
                startTime = TimeUtil.toDayStart(mYear, mMonth - 1, 1);
                if (mMonth == 12)
                    endTime = TimeUtil.toDayStart(mYear + 1, 0, 1);
                else
                    endTime = TimeUtil.toDayStart(mYear, mMonth, 1);
            }
        }
        jsonObj.put("end_time", endTime);
        jsonObj.put("start_time", startTime);
    }
}
