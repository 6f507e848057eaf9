package com.library.calendar.listener;

/**
 * Moves the calendar's containers by a scroll distance in pixels.
 */
public interface HintDateListProvider {
    void scroll(float dx, float dy);
}
