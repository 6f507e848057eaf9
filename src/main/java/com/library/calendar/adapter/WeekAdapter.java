/*
 * Supplies the week pages of the three-page pager in the same way as the month adapter, but reads
 * date fields from range with first argument 1. Each WeekView also gets its week start: the
 * timestamp, in seconds, of the Sunday that begins the week containing those fields, from
 * DateUtils.getWeekStart with Sunday first. createWeekView builds views lazily and caches them by
 * position, and destroyItem drops them again.
 */
package com.library.calendar.adapter;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.library.calendar.date.DateUtils;
import com.library.calendar.listener.ViewFactory;
import com.library.calendar.view.CalendarView;
import com.library.calendar.view.WeekView;

public class WeekAdapter extends RangeBaseAdapter {

  /**
   * Views keyed by pager position; an entry exists only while the pager holds that page.
   */
  private SparseArray<WeekView> weekViews;

  @Override public CalendarView getPageView(int position) {
    return getWeekView(position);
  }

  public WeekAdapter(@NonNull ViewFactory factory) {
    super(factory);
    weekViews = new SparseArray<WeekView>();
  }

  /**
   * Positions with no live view are skipped. Week start and date are both reset from fresh fields,
   * and refreshCurrent is used on every refresh.
   */
  @Override public void refreshPage(int position, boolean animate) {
    WeekView weekView = weekViews.get(position);
    if (weekView != null) {
      int[] dateFields = range.getDateFields(1, position);
      weekView.setStartDay(DateUtils.getWeekStart(dateFields[0], dateFields[1], dateFields[2], false));
      weekView.setDate(dateFields[0], dateFields[1], dateFields[2]);
      weekView.refreshCurrent(position == 1);
    }
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    if (weekViews.get(position) == null) {
      createWeekView(position);
    }
    container.addView(weekViews.get(position));
    return weekViews.get(position);
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    weekViews.remove(position);
  }

  public WeekView getWeekView(int position) {
    return weekViews.get(position);
  }

  /**
   * Replaces any cached view at this position unconditionally, so instantiateItem calls it only
   * when the slot is empty. Needs range and hintDates from setRangeData.
   */
  public WeekView createWeekView(int position) {
    WeekView weekView = (WeekView) viewFactory.createView();
    int[] dateFields = range.getDateFields(1, position);
    weekView.setStartDay(DateUtils.getWeekStart(dateFields[0], dateFields[1], dateFields[2], false));
    weekView.setId(position);
    weekView.setHintDates(hintDates.getAcceptHintDateList(), hintDates.getErrorHintDateList());
    weekView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    weekView.setDate(dateFields[0], dateFields[1], dateFields[2]);
    weekView.setCurrent(position == 1);
    weekViews.put(position, weekView);
    return weekView;
  }
}
