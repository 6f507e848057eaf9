/*
 * Base pager shared by the month and week pagers. The constructor reads the RangeBaseView styled
 * attributes and hands them to the subclass's initPages, which must create pageAdapter. Date
 * clicks from page views arrive in onDateClick and go to the single external listener, if one is
 * set.
 */
package com.library.calendar.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.library.R;
import com.library.calendar.adapter.RangeBaseAdapter;
import com.library.calendar.listener.CalendarClickListener;
import com.library.calendar.listener.OnDateClickListener;
import com.library.calendar.listener.PageSelector;
import com.library.calendar.listener.SelectingDayProvider;

/**
 * 设置RangeAdapter的ViewPager.
 */
public abstract class RangeViewPager extends ViewPager implements OnDateClickListener, PageSelector {

    protected RangeBaseAdapter pageAdapter;
    protected SelectingDayProvider selectingDayProvider;
    protected CalendarClickListener calendarClickListener;

    /**
     * initPages runs inside this constructor, before the subclass's own field initializers, so it
     * must not depend on them.
     */
    public RangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RangeBaseView);
        initPages(context, array);
    }

    protected abstract void initPages(Context context, TypedArray array);

    public void setOnCalendarClickListener(CalendarClickListener listener) {
        calendarClickListener = listener;
    }

    /**
     * With no listener set the click is dropped; CalendarLayout uses this to mute one pager while
     * it refreshes both.
     */
    @Override
    public void onDateClick(int year, int month, int day) {
        if (calendarClickListener != null) {
            calendarClickListener.onCalendarClick(year, month, day);
        }
    }

    /**
     * Jumps without animation, and only when the position differs, so a request for the page
     * already shown does nothing.
     */
    @Override
    public void setCurrentItemIfNeed(int which) {
        if (getCurrentItem() != which) {
            setCurrentItem(which, false);
        }
    }
}
