/*
 * Base for the month and week pager adapters, with exactly three pages: position 1 is the current
 * page, and 0 and 2 are its neighbours. It holds the view factory, date range, hint dates and page
 * listener that subclasses read when they build and refresh pages.
 */
package com.library.calendar.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.library.calendar.listener.DateProvider;
import com.library.calendar.listener.DateRange;
import com.library.calendar.listener.PageSelector;
import com.library.calendar.listener.ViewFactory;
import com.library.calendar.view.CalendarView;

public abstract class RangeBaseAdapter extends PagerAdapter {

  protected ViewFactory viewFactory;
  protected DateRange range;
  protected DateProvider hintDates;
  protected PageSelector pagerListener;

  public RangeBaseAdapter(@NonNull ViewFactory factory) {
    this.viewFactory = factory;
  }

  public void setPagerListener(PageSelector listener) {
    pagerListener = listener;
  }

  /**
   * Call before the pager instantiates any page, since subclasses read both fields there without
   * null checks.
   */
  public void setRangeData(DateRange range, DateProvider hintDates) {
    this.range = range;
    this.hintDates = hintDates;
  }

  public void refresh() {
    refreshAll(true);
  }

  /**
   * The centre page is refreshed first, and the listener may move the pager back to page 1 before
   * the two neighbours are refreshed.
   */
  public void refreshAll(boolean animate) {
    refreshPage(1, animate);
    if (pagerListener != null) pagerListener.setCurrentItemIfNeed(1);
    refreshPage(0, animate);
    refreshPage(2, animate);
  }

  public abstract void refreshPage(int position, boolean animate);

  public abstract CalendarView getPageView(int position);

  // Previous, current and next page.
  @Override public final int getCount() {
    return 3;
  }

  /**
   * Subclasses return the page view itself from instantiateItem, so an identity comparison matches
   * a page to its view.
   */
  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
