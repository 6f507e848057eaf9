package com.library.calendar.listener;

/**
 * The calendar switched between the month (expanded) and the week (closed) view.
 */
public interface CalendarModeListener {
    void onModeChanged(boolean isMonthMode);
}
