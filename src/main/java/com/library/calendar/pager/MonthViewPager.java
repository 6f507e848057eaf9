/*
 * Hosts a three-page month calendar whose middle page is the current month, with pages 0 and 2 as
 * its neighbours. initPages builds a MonthAdapter whose factory wires each new MonthView back to
 * this pager for date clicks and for clicks on previous- or next-month days. Such a click fills
 * the neighbour page with the clicked date, scrolls to it, and clears a one-shot flag so the next
 * notifyPages refresh passes false instead of true.
 */
package com.library.calendar.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.library.calendar.adapter.MonthAdapter;
import com.library.calendar.listener.DateProvider;
import com.library.calendar.listener.DateRange;
import com.library.calendar.listener.LastOrNextClickListener;
import com.library.calendar.listener.SelectingDayProvider;
import com.library.calendar.listener.ViewFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.MonthView;

/**
 * 显示月视图的ViewPager:共三页.
 */
public class MonthViewPager extends RangeViewPager implements LastOrNextClickListener {

    /**
     * One-shot value handed to refreshAll: onLastClick and onNextClick clear it, and notifyPages
     * sets it back to true after each use.
     */
    private boolean animateRefresh = true;

    public MonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The factory reads selectingDayProvider each time it creates a view, so views built before
     * setProviders keep the value set then. Starting at item 1 leaves one page on either side to
     * swipe to.
     */
    @Override
    protected void initPages(final Context context, final TypedArray array) {
        pageAdapter = new MonthAdapter(new ViewFactory() {
            @Override
            public CalendarView createView() {
                MonthView monthView = new MonthView(context, array);
                monthView.setOnDateClickListener(MonthViewPager.this);
                monthView.setSelectingDayProvider(selectingDayProvider);
                monthView.setLastOrNextClickListener(MonthViewPager.this);
                return monthView;
            }
        });
        pageAdapter.setPagerListener(this);
        setAdapter(pageAdapter);
        setCurrentItem(1, false);
    }

    /**
     * Page 0 is updated before the scroll so it already shows the clicked date when it comes into
     * view; a null page is skipped and the scroll still happens.
     */
    @Override
    public void onLastClick(int year, int month, int day) {
        MonthView lastMonth = (MonthView) pageAdapter.getPageView(0);
        if (lastMonth != null) {
            lastMonth.setDate(year, month, day);
        }
        animateRefresh = false;
        setCurrentItem(0, true);
    }

    /**
     * Same as onLastClick, but for page 2.
     */
    @Override
    public void onNextClick(int year, int month, int day) {
        MonthView nextMonth = (MonthView) pageAdapter.getPageView(2);
        if (nextMonth != null) {
            nextMonth.setDate(year, month, day);
        }
        animateRefresh = false;
        setCurrentItem(2, true);
    }

    public MonthView getCurrentMonthView() {
        return (MonthView) pageAdapter.getPageView(getCurrentItem());
    }

    public void setProviders(DateRange dateRange, DateProvider dateProvider, SelectingDayProvider selectingDayProvider) {
        this.selectingDayProvider = selectingDayProvider;
        pageAdapter.setRangeData(dateRange, dateProvider);
    }

    /**
     * Resetting the flag after the call limits a false value to exactly one refresh.
     */
    public void notifyPages() {
        pageAdapter.refreshAll(animateRefresh);
        animateRefresh = true;
    }
}
