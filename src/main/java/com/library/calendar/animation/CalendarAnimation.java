package com.library.calendar.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.library.calendar.listener.HintDateListProvider;
import com.library.calendar.state.CalendarState;

/**
 * Scrolls the calendar out of the given state: up over distance pixels when leaving EXPAND, down
 * when leaving CLOSE. The layout clamps each step to its rest positions.
 */
public class CalendarAnimation extends Animation {

    private final HintDateListProvider layout;
    private final float distance;
    private float moved;

    public CalendarAnimation(CalendarState from, int distance, HintDateListProvider layout) {
        this.layout = layout;
        this.distance = from == CalendarState.EXPAND ? distance : -distance;
        setDuration(200);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float target = distance * interpolatedTime;
        layout.scroll(0, target - moved);
        moved = target;
    }
}
