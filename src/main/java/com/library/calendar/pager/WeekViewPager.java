/*
 * Hosts a three-page week calendar built like the month pager: initPages creates a WeekAdapter
 * whose factory wires each new WeekView to this pager for date clicks, then starts on the middle
 * page. Unlike the month pager it has no previous/next click handling, and notifyPages calls
 * refresh without an animation flag.
 */
package com.library.calendar.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.library.calendar.adapter.WeekAdapter;
import com.library.calendar.listener.DateProvider;
import com.library.calendar.listener.DateRange;
import com.library.calendar.listener.SelectingDayProvider;
import com.library.calendar.listener.ViewFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.WeekView;

/**
 * 显示周视图的ViewPager:共三页
 */

public class WeekViewPager extends RangeViewPager {

    public WeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The factory reads selectingDayProvider when each view is created, so views made before
     * setProviders keep the earlier value; item 1 keeps a page free on either side.
     */
    @Override
    protected void initPages(final Context context, final TypedArray array) {
        pageAdapter = new WeekAdapter(new ViewFactory() {
            @Override
            public CalendarView createView() {
                WeekView weekView = new WeekView(context, array);
                weekView.setOnDateClickListener(WeekViewPager.this);
                weekView.setSelectingDayProvider(selectingDayProvider);
                return weekView;
            }
        });
        pageAdapter.setPagerListener(this);
        setAdapter(pageAdapter);
        setCurrentItem(1, false);
    }

    /**
     * The cast relies on the adapter's page views being WeekView instances, which is all the
     * factory above creates.
     */
    public WeekView getCurrentWeekView() {
        return (WeekView) pageAdapter.getPageView(getCurrentItem());
    }

    /**
     * The provider field is set before setRangeData, so any view the adapter creates during that
     * call already receives it.
     */
    public void setProviders(DateRange dateRange, DateProvider dateProvider, SelectingDayProvider selectingDayProvider) {
        this.selectingDayProvider = selectingDayProvider;
        pageAdapter.setRangeData(dateRange, dateProvider);
    }

    public void notifyPages() {
        pageAdapter.refresh();
    }
}
