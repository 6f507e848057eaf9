/*
 * Supplies the month pages of a three-page pager. Each MonthView is built lazily by the view
 * factory, cached by position and later refreshed in place. Only position 1 is marked current, and
 * every page reads its date fields from range with first argument 0 and its own position.
 * destroyItem drops the cache entry, so the next instantiateItem for that position builds a fresh
 * view.
 */
package com.library.calendar.adapter;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.library.calendar.listener.ViewFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.MonthView;

public class MonthAdapter extends RangeBaseAdapter {

  /**
   * Holds at most the views for positions 0, 1 and 2; an entry exists only between instantiateItem
   * and destroyItem.
   */
  private SparseArray<MonthView> monthViews;

  @Override public CalendarView getPageView(int position) {
    return getMonthView(position);
  }

  public MonthAdapter(@NonNull ViewFactory factory) {
    super(factory);
    monthViews = new SparseArray<MonthView>();
  }

  /**
   * Does nothing for a position whose view is not currently instantiated.
   */
  @Override public void refreshPage(int position, boolean animate) {
    MonthView monthView = monthViews.get(position);
    if (monthView != null) {
      int[] dateFields = range.getDateFields(0, position);
      monthView.setDate(dateFields[0], dateFields[1], dateFields[2]);
      // With animate set, refreshCurrent replaces setCurrent; both flag only position 1 as
      // current.
      if (animate) {
        monthView.refreshCurrent(position == 1);
      } else {
        monthView.setCurrent(position == 1);
      }
    }
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    if (monthViews.get(position) == null) {
      int[] dateFields = range.getDateFields(0, position);
      MonthView monthView = (MonthView) viewFactory.createView();
      monthView.setId(position);
      monthView.setHintDates(hintDates.getAcceptHintDateList(), hintDates.getErrorHintDateList());
      // -1 is MATCH_PARENT, so the page fills the pager in both directions.
      monthView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
      monthView.setDate(dateFields[0], dateFields[1], dateFields[2]);
      monthView.setCurrent(position == 1);
      monthViews.put(position, monthView);
    }
    container.addView(monthViews.get(position));
    return monthViews.get(position);
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    monthViews.remove(position);
  }

  public MonthView getMonthView(int position) {
    return monthViews.get(position);
  }
}
