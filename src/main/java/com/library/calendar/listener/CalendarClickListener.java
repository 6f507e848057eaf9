package com.library.calendar.listener;

/**
 * A day was chosen in the calendar. The month is zero-based.
 */
public interface CalendarClickListener {
    void onCalendarClick(int year, int month, int day);
}
