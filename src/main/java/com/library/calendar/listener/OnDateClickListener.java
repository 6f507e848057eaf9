package com.library.calendar.listener;

/**
 * A day was chosen in one calendar page.
 */
public interface OnDateClickListener {
    void onDateClick(int year, int month, int day);
}
