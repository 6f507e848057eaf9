package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.library.calendar.date.DateUtils;
import com.library.calendar.date.HolidayManager;
import com.library.calendar.listener.LastOrNextClickListener;

/**
 * A month page: six weeks from the Sunday before the 1st. A day of this month is reported to the
 * date listener, one of the month before or after to the last/next listener.
 */
public class MonthView extends CalendarView {

    private LastOrNextClickListener lastOrNextClickListener;

    public MonthView(Context context, TypedArray array) {
        super(context, array);
    }

    public void setLastOrNextClickListener(LastOrNextClickListener listener) {
        lastOrNextClickListener = listener;
    }

    /** The selected day's week in the month, from 1. */
    public int getWeekRow() {
        return HolidayManager.getWeekOfMonth(selectYear, selectMonth, selectDay) + 1;
    }

    @Override
    protected int getRowCount() {
        return 6;
    }

    @Override
    protected int[] getCellDate(int row, int column) {
        int day = row * 7 + column - (HolidayManager.getFirstWeekday(selectYear, selectMonth) - 1) + 1;
        if (day < 1) {
            int[] previous = DateUtils.previousMonth(selectYear, selectMonth, 1);
            return new int[]{previous[0], previous[1], DateUtils.getDaysInMonth(previous[0], previous[1]) + day};
        }
        int days = DateUtils.getDaysInMonth(selectYear, selectMonth);
        if (day > days) {
            int[] next = DateUtils.nextMonth(selectYear, selectMonth, 1);
            return new int[]{next[0], next[1], day - days};
        }
        return new int[]{selectYear, selectMonth, day};
    }

    @Override
    protected boolean isOnPage(int[] date) {
        return date[0] == selectYear && date[1] == selectMonth;
    }

    @Override
    protected void onDayClick(int[] date) {
        if (isOnPage(date)) {
            if (onDateClickListener != null) onDateClickListener.onDateClick(date[0], date[1], date[2]);
        } else if (lastOrNextClickListener != null) {
            if (date[0] * 12 + date[1] < selectYear * 12 + selectMonth) {
                lastOrNextClickListener.onLastClick(date[0], date[1], date[2]);
            } else {
                lastOrNextClickListener.onNextClick(date[0], date[1], date[2]);
            }
        }
    }
}
