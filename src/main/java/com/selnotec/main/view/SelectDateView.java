/*
 * Drives a date-picker screen in one of three modes, chosen by a JSON arguments string: a single
 * day, a start-to-end range, or a month picked from a grid of last, current and next year.
 * parseArguments loads selectType, startTime and endTime (epoch seconds), so setArguments has to
 * run before onCreateView, whose refresh call reads them to show either the CalendarPickerView or
 * the month list. Taps on the calendar, the month cells or the today row rewrite those fields and
 * the date labels. The first menu item serialises them with buildArguments, hands them with
 * callbackParam and selectedId to ActivitySwitcher.openAppWebWithCallback, then closes the screen.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectDateActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.serialization.webShowCallback.WebShowSelectDate;
import com.selnotec.main.widget.ListViewForSv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDateView extends BaseView {

	private SelectDateActivity selectDateActivity = null ;
	private CalendarPickerView calendarView = null ;
	private ScrollView monthScrollView = null ;
	private ListViewForSv monthListView = null ;
	private TextView hint1View = null ;
	private TextView hint2View = null	;
	private TextView date1View	= null ;
	private TextView date2View	= null	;
	/**
	 * years holds nowYear-1, nowYear and nowYear+1, so index 1 is always the current year; the
	 * month code relies on that.
	 */
	private final int YEAR_COUNT = 3 ;
	private int[] years = new int[YEAR_COUNT] ;
	/**
	 * The three indexes are 0-based: months run 0..11 and the year index runs 0..2 into years.
	 */
	private int currentMonthIndex = 0 ;
	private int selectedYearIndex = 0 ;
	private int selectedMonthIndex = 0 ;

	private String callbackParam = null ;
	/**
	 * Stays -1 unless setSelectedId is called; handleKey then matches a button only if it also has
	 * id -1.
	 */
	private int selectedId = -1 ;

	/**
	 * These values are read from and written to the "type" key of the arguments JSON.
	 */
	public static final int TYPE_MONTH = 3;
	public static final int TYPE_RANGE = 2;
	public static final int TYPE_SINGLE = 1;

	private int selectType = TYPE_SINGLE;
	/**
	 * Both are epoch seconds and 0 means "not chosen"; endTime only carries a value in range mode
	 * and is reset to 0 elsewhere.
	 */
	private int startTime = 0;
	private int endTime = 0;

	public SelectDateView() {
		setLayoutRes(R.layout.select_date) ;
	}

	/**
	 * attachActivity casts to SelectDateActivity, so passing any other BaseActivity throws
	 * ClassCastException here.
	 */
	public static SelectDateView create(BaseActivity activity) {
		SelectDateView view = new SelectDateView() ;
		view.attachActivity(activity);
		return view ;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		selectDateActivity = (SelectDateActivity)activity ;
	}

	public void setCallbackParam(String callbackParam) {
		this.callbackParam = callbackParam;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	/**
	 * Must be called before the view is created, because refresh picks the layout from the parsed
	 * type.
	 */
	public void setArguments(String arguments) {
		this.parseArguments(arguments);
	}

	@Override
	public boolean handleKey(int buttonId)
	{
		return this.selectedId == buttonId ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView( inflater, container, savedInstanceState) ;
		calendarView = (CalendarPickerView) rootView.findViewById(R.id.calendar_of_date);
		monthListView = (ListViewForSv) rootView.findViewById(R.id.lv_calendar_of_month);
		monthScrollView = (ScrollView) rootView.findViewById(R.id.sv_calendar_of_month);
		hint1View = (TextView) rootView.findViewById(R.id.tv_select_date_hint1);
		hint2View = (TextView) rootView.findViewById(R.id.tv_select_date_hint2);
		date1View = (TextView) rootView.findViewById(R.id.tv_select_date1);
		date2View = (TextView) rootView.findViewById(R.id.tv_select_date2);
		RelativeLayout todayView = (RelativeLayout)this.rootView.findViewById(R.id.rl_today) ;
		todayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance() ;
				if (selectType == TYPE_RANGE) {
					//周日算作上一周，选中周一到周五
					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						// Stepping back a week keeps a Sunday tap on the week that just ended, not
						// the one ahead.
						calendar.add(Calendar.WEEK_OF_YEAR, -1) ;
					}
					// The range becomes that week's Monday to Friday, with the current time of
					// day kept.
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					startTime = toSeconds(calendar.getTime());
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
					endTime = toSeconds(calendar.getTime());
					bindDates(true);
				} else {
					// Outside range mode, the tap stores the current moment as the single
					// selection and clears any end time.
					startTime = toSeconds(calendar.getTime());
					endTime = 0;
					bindDates(false);
				}
			}
		});
		this.refresh();
		return this.rootView ;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				this.selectDateActivity.onBackClicked() ;
				break ;
			case R.id.item_first:
				if (selectType == TYPE_MONTH) {
					// In month mode startTime is only fixed on confirm, from the highlighted cell:
					// selectedYearIndex 2 and selectedMonthIndex 0 give local midnight on January
					// 1 of next year.
					startTime = toSecondsOfMonth(years[selectedYearIndex], selectedMonthIndex);
					endTime = 0;
				}
				ActivitySwitcher.openAppWebWithCallback(this.selectDateActivity,
						this.selectedId,
						this.callbackParam,
						-1,
						-1,
						-1,
						new WebShowSelectDate(buildArguments()));
				// The callback is fired first, then the screen is popped, so the receiver gets the
				// arguments before this view goes away.
				this.selectDateActivity.onBackPressed();
				break;
		}
		// Every item, including ids not listed above, is reported as handled.
		return true ;
	}

	/**
	 * Month mode hides the calendar and builds the year grid; the other two modes show the
	 * calendar and attach a listener whose range flag is fixed at this point.
	 */
	private void refresh() {
			if (selectType == TYPE_MONTH) {
				calendarView.setVisibility(View.GONE);
				monthScrollView.setVisibility(View.VISIBLE);
				bindMonths();
			} else {
				boolean isRange = selectType == TYPE_RANGE;
				monthScrollView.setVisibility(View.GONE);
				calendarView.setVisibility(View.VISIBLE);
				bindDates(isRange);
				bindSelectionListener(isRange);
			}
	}

	private void bindDates(boolean isRange) {
		// The deprecated Date(int, int, int) constructor takes the year minus 1900 and a 0-based
		// month. That is why 1900 and 1 are subtracted: a formatted month "03" becomes month index
		// 2, which is March. The picker window always spans January 1 of last year to December 31
		// of next year.
		int nowYearOfDate = Integer.valueOf(TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyy")) - 1900;
		int startYear = Integer.valueOf(TimeUtil.formatSeconds(startTime, "yyyy")) - 1900;
		int startMonth = Integer.valueOf(TimeUtil.formatSeconds(startTime, "MM"));
		int startDay = Integer.valueOf(TimeUtil.formatSeconds(startTime, "dd"));
		Date startDate = new Date(startYear, startMonth - 1, startDay);
		if (isRange) {
			int endYear = Integer.valueOf(TimeUtil.formatSeconds(endTime, "yyyy")) - 1900;
			int endMonth = Integer.valueOf(TimeUtil.formatSeconds(endTime, "MM"));
			int endDay = Integer.valueOf(TimeUtil.formatSeconds(endTime, "dd"));
			Date endDate = new Date(endYear, endMonth - 1, endDay);
			hint2View.setVisibility(View.VISIBLE);
			date2View.setVisibility(View.VISIBLE);
			hint1View.setText(this.selectDateActivity.getStringRes(R.string.week_work_report_start_time));
			date1View.setText(startTime == 0 ? "" : TimeUtil.formatSeconds(startTime, "yyyy-MM-dd"));
			date2View.setText(endTime == 0 ? "" : TimeUtil.formatSeconds(endTime, "yyyy-MM-dd"));
			// Confirm is enabled only once both ends are chosen.
			selectDateActivity.getMenuHelper().setItemEnabled(0, startTime != 0 && endTime != 0);
			// A single marked day is shown when start and end fall on the same day or the end is
			// earlier, since RANGE selection with two dates needs start before end.
			if (startDate.before(endDate)) {
				ArrayList<Date> selectedList = new ArrayList<>();
				selectedList.add(startDate);
				selectedList.add(endDate);
				calendarView.init(new Date(nowYearOfDate - 1, 0, 1),
						new Date(nowYearOfDate + 1, 11, 31))
						.inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(selectedList);
			} else {
				calendarView.init(new Date(nowYearOfDate - 1, 0, 1),
						new Date(nowYearOfDate + 1, 11, 31))
						.inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(startDate);
			}
		} else {
			hint1View.setText(this.selectDateActivity.getStringRes(R.string.day_work_report_time));
			date1View.setText(startTime == 0 ? "" : TimeUtil.formatSeconds(startTime, "yyyy-MM-dd"));
			// In single mode one chosen day is enough to enable confirm.
			selectDateActivity.getMenuHelper().setItemEnabled(0, startTime != 0);
			calendarView.init(new Date(nowYearOfDate - 1, 0, 1),
					new Date(nowYearOfDate + 1, 11, 31))
					.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(startDate);
		}
	}

	private void bindSelectionListener(final boolean isRange) {
		calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				if (isRange) {
					Date startDate = calendarView.getSelectedStartDate();
					Date endDate = calendarView.getSelectedEndDate();
					startTime = (startDate == null) ? 0 : toSeconds(startDate);
					// After the first tap of a range the picker has no end date yet. The end is
					// then set equal to the start, so the stored range is one day long, and
					// confirm is already enabled.
					endTime = (endDate == null) ? startTime : toSeconds(endDate);
					selectDateActivity.getMenuHelper().setItemEnabled(0, startDate != null);
					date1View.setText(startTime == 0 ? "" : TimeUtil.formatSeconds(startTime, "yyyy-MM-dd"));
					date2View.setText(endTime == 0 ? "" : TimeUtil.formatSeconds(endTime, "yyyy-MM-dd"));
				} else {
					// The tapped Date is local midnight of that day, so a single pick stores that
					// midnight rather than the time of day kept by the today row.
					startTime = toSeconds(date);
					endTime = 0;
					date1View.setText(TimeUtil.formatSeconds(startTime, "yyyy-MM-dd"));
				}
			}
		});
	}

	/**
	 * Rebuilds the year list around the current year and works out which cell starts highlighted
	 * from startTime.
	 */
	private void bindMonths() {
		int nowTime = TimeUtil.getElapsedSeconds();
		int nowYear = Integer.valueOf(TimeUtil.formatSeconds(nowTime, "yyyy"));
		int nowMonth = Integer.valueOf(TimeUtil.formatSeconds(nowTime, "MM"));
		int selectedYear = Integer.valueOf(TimeUtil.formatSeconds(startTime, "yyyy"));
		int selectedMonth = Integer.valueOf(TimeUtil.formatSeconds(startTime, "MM"));
		hint1View.setText(this.selectDateActivity.getStringRes(R.string.month_work_report_time));
		// The label is written from startTime before the range check below, which may still
		// replace startTime.
		date1View.setText(TimeUtil.formatSeconds(startTime, "yyyy-MM"));
		for (int i = 0; i < YEAR_COUNT; i++) {
			years[i] = nowYear - 1 + i;
		}
		currentMonthIndex = nowMonth - 1;
		// A stored year within one year of now maps to index 0..2. For example, last year gives
		// index 0. Any other year resets the selection to the current month of the current year.
		if (Math.abs(selectedYear - nowYear) <= 1) {
			selectedYearIndex = selectedYear - nowYear + 1;
			selectedMonthIndex = selectedMonth - 1;
		} else {
			startTime = nowTime;
			endTime = 0;
			selectedYearIndex = 1;
			selectedMonthIndex = currentMonthIndex;
		}
		// A new adapter is created on each call, so the grid is rebuilt from the fresh indexes.
		monthListView.setAdapter(new YearAdapter());
	}

	/**
	 * Lists one row per entry in years, each row a grid of twelve month cells. cellsByYear maps a
	 * year index to that row's cells, so a click in one row can clear the highlight left in
	 * another row.
	 */
	private class YearAdapter extends BaseAdapter {

		HashList<Integer, UniqueList<DayCell>> cellsByYear = new HashList<>();

		class YearHolder {

			int yearIndex = 0;
			TextView titleView = null;
			/**
			 * Cells are added in layout order rl_11..rl_16 then rl_21..rl_26, so a cell's position
			 * in this list is its 0-based month.
			 */
			UniqueList<DayCell> cells = new UniqueList<>();

			YearHolder(View view, int yearIndex) {
				this.yearIndex = yearIndex;
				titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
				titleView.setText(String.valueOf(years[this.yearIndex])
						+ selectDateActivity.getStringRes(R.string.year));
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked view is found by identity among this row's cells, and its
						// position i becomes the month index.
						int size = cells.size();
						for (int i = 0; i < size; i++) {
							DayCell dayCell = cells.get(i);
							if (v == dayCell.getLayout()) {
								// The earlier selection may sit in another year row. It can only
								// be found if that row's holder has already registered its cells.
								DayCell selectedDay = cellsByYear.get(selectedYearIndex) . get(selectedMonthIndex);
								// The cell being cleared gets the "today" text colour back if it
								// is the current month of the current year, otherwise the normal
								// colour.
								if (selectedYearIndex == 1 && selectedMonthIndex == currentMonthIndex) {
									selectedDay.getLayout().setBackgroundResource(R.color.white);
									selectedDay.getLabel().setTextColor(
											selectDateActivity.getColorRes(R.color.work_report_today));
								} else {
									selectedDay.getLayout().setBackgroundResource(R.color.white);
									selectedDay.getLabel().setTextColor(
											selectDateActivity.getColorRes(R.color.work_report_color));
								}
								dayCell.getLayout().setBackgroundResource(R.color.work_report_select);
								dayCell.getLabel().setTextColor(selectDateActivity.getColorRes(R.color.white));
								notifyDataSetChanged();
								// The indexes change only after the old cell is restored, because
								// that lookup uses the old values.
								selectedYearIndex = yearIndex;
								selectedMonthIndex = i;
								// Only the label changes here; startTime is recomputed from these
								// indexes when the user confirms.
								date1View.setText(TimeUtil.formatSeconds(
										toSecondsOfMonth(years[yearIndex], i), "yyyy-MM"));
								break;
							}
						}
					}
				};
				RelativeLayout rl_11 = (RelativeLayout) view.findViewById(R.id.rl_11);
				TextView tv_11 = (TextView) view.findViewById(R.id.tv_11);
				rl_11.setOnClickListener(listener);
				cells.add(new DayCell(rl_11, tv_11));
				RelativeLayout rl_12 = (RelativeLayout) view.findViewById(R.id.rl_12);
				TextView tv_12 = (TextView) view.findViewById(R.id.tv_12);
				rl_12.setOnClickListener(listener);
				cells.add(new DayCell(rl_12, tv_12));
				RelativeLayout rl_13 = (RelativeLayout) view.findViewById(R.id.rl_13);
				TextView tv_13 = (TextView) view.findViewById(R.id.tv_13);
				rl_13.setOnClickListener(listener);
				cells.add(new DayCell(rl_13, tv_13));
				RelativeLayout rl_14 = (RelativeLayout) view.findViewById(R.id.rl_14);
				TextView tv_14 = (TextView) view.findViewById(R.id.tv_14);
				rl_14.setOnClickListener(listener);
				cells.add(new DayCell(rl_14, tv_14));
				RelativeLayout rl_15 = (RelativeLayout) view.findViewById(R.id.rl_15);
				TextView tv_15 = (TextView) view.findViewById(R.id.tv_15);
				rl_15.setOnClickListener(listener);
				cells.add(new DayCell(rl_15, tv_15));
				RelativeLayout rl_16 = (RelativeLayout) view.findViewById(R.id.rl_16);
				TextView tv_16 = (TextView) view.findViewById(R.id.tv_16);
				rl_16.setOnClickListener(listener);
				cells.add(new DayCell(rl_16, tv_16));
				RelativeLayout rl_21 = (RelativeLayout) view.findViewById(R.id.rl_21);
				TextView tv_21 = (TextView) view.findViewById(R.id.tv_21);
				rl_21.setOnClickListener(listener);
				cells.add(new DayCell(rl_21, tv_21));
				RelativeLayout rl_22 = (RelativeLayout) view.findViewById(R.id.rl_22);
				TextView tv_22 = (TextView) view.findViewById(R.id.tv_22);
				rl_22.setOnClickListener(listener);
				cells.add(new DayCell(rl_22, tv_22));
				RelativeLayout rl_23 = (RelativeLayout) view.findViewById(R.id.rl_23);
				TextView tv_23 = (TextView) view.findViewById(R.id.tv_23);
				rl_23.setOnClickListener(listener);
				cells.add(new DayCell(rl_23, tv_23));
				RelativeLayout rl_24 = (RelativeLayout) view.findViewById(R.id.rl_24);
				TextView tv_24 = (TextView) view.findViewById(R.id.tv_24);
				rl_24.setOnClickListener(listener);
				cells.add(new DayCell(rl_24, tv_24));
				RelativeLayout rl_25 = (RelativeLayout) view.findViewById(R.id.rl_25);
				TextView tv_25 = (TextView) view.findViewById(R.id.tv_25);
				rl_25.setOnClickListener(listener);
				cells.add(new DayCell(rl_25, tv_25));
				RelativeLayout rl_26 = (RelativeLayout) view.findViewById(R.id.rl_26);
				TextView tv_26 = (TextView) view.findViewById(R.id.tv_26);
				rl_26.setOnClickListener(listener);
				cells.add(new DayCell(rl_26, tv_26));
				// The today styling is applied before the selection styling, so a selected current
				// month ends up with the selected look.
				if (this.yearIndex == 1) {
					DayCell currentDayCell = cells.get(currentMonthIndex);
					currentDayCell.getLayout().setBackgroundResource(R.color.white);
					currentDayCell.getLabel().setTextColor(
							selectDateActivity.getColorRes(R.color.work_report_today));
				}
				if (this.yearIndex == selectedYearIndex) {
					DayCell selectedDayCell = cells.get(selectedMonthIndex);
					selectedDayCell.getLayout().setBackgroundResource(R.color.work_report_select);
					selectedDayCell.getLabel().setTextColor(
							selectDateActivity.getColorRes(R.color.white));
				}
				// Only the first holder created for a year index is kept, so later lookups always
				// reach those cells.
				if (!cellsByYear.containsKey(yearIndex)) {
					cellsByYear.putLast(yearIndex, cells);
				}
			}
		}

		@Override
		public int getCount() {
			return years.length;
		}

		@Override
		public Object getItem(int parentPosition) {
			return years[parentPosition];
		}

		@Override
		public long getItemId(int parentPosition) {
			return parentPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int parentPosition, View convertView, ViewGroup parent) {
			// A holder is only built when a row is inflated; a recycled convertView is returned as
			// it is, holder included.
			View view = convertView;
			if (view == null) {
				view = selectDateActivity.getLayoutInflater().inflate(R.layout.year_item, null);
				view.setTag(new YearHolder(view, parentPosition));
			}
			return view;
		}
	}

	private int toSecondsOfMonth(int year, int month) {
		// The month is 0-based and the result is local midnight on the 1st, converted to seconds.
		Date firstDayOfMonth = new Date(year - 1900, month, 1);
		return toSeconds(firstDayOfMonth);
	}

	private int toSeconds(Date date) {
		// Milliseconds are truncated to whole seconds and cast to int.
		return (int) (date.getTime() / 1000);
	}

	private void parseArguments(String arguments) {
		// The defaults are set before parsing, so a JSONException keeps whatever was read before
		// it. For example, with a valid "type" but no "startTime", the type is kept and startTime
		// stays at now.
		selectType = TYPE_SINGLE;
		startTime = TimeUtil.getElapsedSeconds();
		endTime = 0;
		try {
			JSONObject jsonObject = new JSONObject(arguments);
			selectType = jsonObject.getInt("type");
			startTime = jsonObject.getInt("startTime");
			// endTime is only expected in range mode; the other modes keep 0.
			if (selectType == TYPE_RANGE) {
				endTime = jsonObject.getInt("endTime");
			}
		} catch (JSONException e) {
			AppLogger.logError("debugTest", "SelectDateView," + e);
		}
	}

	/**
	 * Mirrors parseArguments: the same keys, with endTime written only in range mode. Returns ""
	 * if building the JSON fails.
	 */
	private String buildArguments() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", selectType);
			jsonObject.put("startTime", startTime);
			if (selectType == TYPE_RANGE) {
				jsonObject.put("endTime", endTime);
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Pairs a month cell's clickable layout with its label, so background and text colour can be
	 * styled together.
	 */
	class DayCell {

		RelativeLayout layout = null;
		TextView label = null;

		DayCell(RelativeLayout layout, TextView label) {
			this.layout = layout;
			this.label = label;
		}

		RelativeLayout getLayout() {
			return layout;
		}

		TextView getLabel() {
			return label;
		}
	}
}
