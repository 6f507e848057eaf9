package com.library.calendar.listener;

/**
 * Handed to each calendar page by its pager.
 */
public interface SelectingDayProvider {
}
