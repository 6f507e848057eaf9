package com.library.calendar.listener;

import java.util.List;

/**
 * The dates marked on the calendar, as timestamps in seconds.
 */
public interface DateProvider {
    List<Integer> getAcceptHintDateList();

    List<Integer> getErrorHintDateList();
}
