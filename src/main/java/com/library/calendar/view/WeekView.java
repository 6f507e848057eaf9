package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.library.calendar.date.DateUtils;

import java.util.Calendar;

/**
 * A week page: the seven days from its start day (a Sunday).
 */
public class WeekView extends CalendarView {

    private int startDay;

    public WeekView(Context context, TypedArray array) {
        super(context, array);
    }

    /** The week's first day, as a timestamp in seconds. */
    public void setStartDay(int startDay) {
        this.startDay = startDay;
        invalidate();
    }

    @Override
    protected int getRowCount() {
        return 1;
    }

    @Override
    protected int[] getCellDate(int row, int column) {
        int[] start = DateUtils.toDateFields(startDay);
        Calendar calendar = Calendar.getInstance();
        calendar.set(start[0], start[1], start[2] + column, 12, 0, 0);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    @Override
    protected boolean isOnPage(int[] date) {
        return true;
    }

    @Override
    protected void onDayClick(int[] date) {
        if (onDateClickListener != null) onDateClickListener.onDateClick(date[0], date[1], date[2]);
    }
}
