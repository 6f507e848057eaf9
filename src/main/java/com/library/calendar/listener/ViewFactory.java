package com.library.calendar.listener;

import com.library.calendar.view.CalendarView;

/**
 * Builds one calendar page.
 */
public interface ViewFactory {
    CalendarView createView();
}
