/*
 * Stand-in for times-square's CalendarPickerView (com.squareup.timessquare; the served 1.6.5 lacks
 * getSelectedStartDate/getSelectedEndDate, which the app calls). A scrolling list of months between two
 * dates in which a tap picks a day, or the two ends of a range.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarPickerView extends ListView {

    public enum SelectionMode { SINGLE, RANGE }

    /** Told of each day that a tap picks. */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final List<Calendar> months = new ArrayList<>();
    private final List<Date> selected = new ArrayList<>();
    private final MonthAdapter adapter = new MonthAdapter();
    private Date minDate;
    private Date maxDate;
    private SelectionMode mode = SelectionMode.SINGLE;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /** Shows the months from minDate to maxDate (both days included), with nothing picked. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = dayOf(minDate);
        this.maxDate = dayOf(maxDate);
        months.clear();
        selected.clear();
        Calendar month = Calendar.getInstance();
        month.setTime(this.minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.getTime().after(this.maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Date getSelectedStartDate() {
        return selected.isEmpty() ? null : selected.get(0);
    }

    /** The end of a range, or null while only its start is picked. */
    public Date getSelectedEndDate() {
        return selected.size() < 2 ? null : selected.get(selected.size() - 1);
    }

    /** Sets up the picker after init(Date, Date). */
    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }

        /** Picks these days (in RANGE mode the earliest and the latest) and shows the first. */
        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            selected.clear();
            for (Date date : dates) {
                if (isSelectable(dayOf(date))) {
                    selected.add(dayOf(date));
                }
            }
            java.util.Collections.sort(selected);
            if (mode == SelectionMode.SINGLE && selected.size() > 1) {
                selected.subList(1, selected.size()).clear();
            } else if (selected.size() > 2) {
                selected.subList(1, selected.size() - 1).clear();
            }
            adapter.notifyDataSetChanged();
            if (!selected.isEmpty()) {
                setSelection(monthIndex(selected.get(0)));
            }
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            List<Date> one = new ArrayList<>();
            one.add(date);
            return withSelectedDates(one);
        }
    }

    private static Date dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    private boolean isSelectable(Date day) {
        return minDate != null && !day.before(minDate) && !day.after(maxDate);
    }

    private int monthIndex(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        for (int n = 0; n < months.size(); n++) {
            if (months.get(n).get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && months.get(n).get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                return n;
            }
        }
        return 0;
    }

    /** A tap on a day: SINGLE picks it; RANGE makes it the start, or the end after a start. */
    private void onDayTapped(Date day) {
        if (!isSelectable(day)) {
            return;
        }
        if (mode == SelectionMode.RANGE && selected.size() == 1 && day.after(selected.get(0))) {
            selected.add(day);
        } else {
            selected.clear();
            selected.add(day);
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDateSelected(day);
        }
    }

    private class MonthAdapter extends BaseAdapter {
        private final DateFormat titleFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            Calendar month = months.get(position);
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 8);
            title.setText(titleFormat.format(month.getTime()));
            monthView.addView(title);
            Calendar day = (Calendar) month.clone();
            int leading = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -leading);
            for (int week = 0; week < 6; week++) {
                LinearLayout weekRow = new LinearLayout(context);
                for (int weekday = 0; weekday < 7; weekday++) {
                    weekRow.addView(dayView(context, month, day.getTime()),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                monthView.addView(weekRow);
            }
            return monthView;
        }

        private View dayView(Context context, Calendar month, final Date date) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                return cell;
            }
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            boolean selectable = isSelectable(date);
            boolean picked = selected.contains(date);
            boolean inRange = selected.size() == 2 && date.after(selected.get(0)) && date.before(selected.get(1));
            cell.setTextColor(picked ? Color.WHITE : selectable ? Color.BLACK : Color.LTGRAY);
            cell.setBackgroundColor(picked ? 0xFF379BFF : inRange ? 0xFFCCE5FF : Color.TRANSPARENT);
            if (selectable) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped(date);
                    }
                });
            }
            return cell;
        }
    }
}
