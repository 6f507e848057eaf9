package com.library.calendar.listener;

/**
 * A day of the previous or the next month was chosen in a month page.
 */
public interface LastOrNextClickListener {
    void onLastClick(int year, int month, int day);

    void onNextClick(int year, int month, int day);
}
