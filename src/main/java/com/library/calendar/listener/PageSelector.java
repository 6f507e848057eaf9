package com.library.calendar.listener;

/**
 * Moves a pager to a page.
 */
public interface PageSelector {
    void setCurrentItemIfNeed(int which);
}
