package com.library.calendar.state;

/**
 * EXPAND shows the month, CLOSE the week.
 */
public enum CalendarState {
    EXPAND, CLOSE
}
