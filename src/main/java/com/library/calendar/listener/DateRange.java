package com.library.calendar.listener;

/**
 * Dates of the three pages: pageType 0 for month pages and 1 for week pages, which 0, 1 or 2 for the
 * previous, current and next page. Returns {year, zero-based month, day}.
 */
public interface DateRange {
    int[] getDateFields(int pageType, int which);
}
