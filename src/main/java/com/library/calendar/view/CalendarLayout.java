/*
 * Combines a month pager, a week pager and a list under one selected date, and lets vertical drags
 * switch between a full month (EXPAND) and a single week row (CLOSE). The layout serves both
 * pagers as their date and range provider: getDateFields derives previous, current and next dates
 * from the selected fields, and the hint lists come from the same object. A click or swipe in
 * either pager updates that selection, refreshes the other pager and reports to the external click
 * listener. Touch handling records the down point, intercepts steep vertical drags, moves the two
 * containers through scroll, and on release animates them to rest and toggles the mode.
 */
package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.library.R;
import com.library.calendar.animation.CalendarAnimation;
import com.library.calendar.date.DateUtils;
import com.library.calendar.date.HolidayManager;
import com.library.calendar.listener.CalendarClickListener;
import com.library.calendar.listener.CalendarModeListener;
import com.library.calendar.listener.DateProvider;
import com.library.calendar.listener.DateRange;
import com.library.calendar.listener.HintDateListProvider;
import com.library.calendar.listener.ScrollGestureListener;
import com.library.calendar.pager.MonthViewPager;
import com.library.calendar.pager.WeekViewPager;
import com.library.calendar.state.CalendarState;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 拖动容器，包含月和周切换日历的视图展示
 */

public class CalendarLayout extends FrameLayout implements DateProvider, DateRange, HintDateListProvider {

    /**
     * Month values come from Calendar.MONTH in initDate, so they are zero-based.
     */
    private int selectedYear; // OnCalendarClickListener选中的年
    private int selectedMonth; // OnCalendarClickListener 选中的月
    private int selectedDay; // OnCalendarClickListener 选中的日

    /**
     * 0 starts in month mode and 1 in week mode; setupPages ignores any other value, leaving month
     * mode.
     */
    private int defaultView; // 默认展示的日历模式.月、周
    private CalendarState state; // 日历的模式
    private int weekRowHeight; // 周视图一行的高度
    private int minDragDistance; // 一次touch的最小拖动距离
    private int autoScrollDistance; // touchUp产生的动画距离

    private RelativeLayout monthContainer; // MonthPager的父容器
    private RelativeLayout listContainer; // ListView的父容器
    private MonthViewPager monthPager; // 月视图
    private WeekViewPager weekPager; // 周视图
    private ListView calendarList; // 日历的ListView

    private GestureDetector gestureDetector; // 手势
    private float[] touchDownPosition = new float[2]; // down的坐标
    /**
     * Once a move in onTouchEvent sets it, onInterceptTouchEvent returns true for the rest of the
     * gesture until resetTouch clears it.
     */
    private boolean touchMoved = false; // 本次touch中是否有move事件

    private CalendarClickListener calendarClickListener; // 对外的点击事件
    private CalendarModeListener modeChangedListener; // 对外日历模式改变事件

    private List<Integer> acceptHintDates; // 可接受的提示点
    private List<Integer> errorHintDates; // 不可接受的提示点

    // MonthCalendar 接收的点击事件，同步月日历和周日历的选择
    private CalendarClickListener monthDateListener = new CalendarClickListener() {
        @Override
        public void onCalendarClick(int year, int month, int day) {
            // A click on the date already selected does nothing, not even a report to the external
            // listener. The week pager's listener is removed while both pagers refresh, so any
            // click it reports during the refresh does not run weekDateListener; it is reattached
            // at the end.
            if (selectedYear != year || selectedMonth != month || selectedDay != day) {
                weekPager.setOnCalendarClickListener(null);
                setSelectedDate(year, month, day);
                monthPager.notifyPages();
                weekPager.notifyPages();
                if (calendarClickListener != null) {
                    calendarClickListener.onCalendarClick(selectedYear, selectedMonth, selectedDay);
                }
                weekPager.setOnCalendarClickListener(weekDateListener);
            }
        }
    };

    // WeekCalendar 接收的事件
    private CalendarClickListener weekDateListener = new CalendarClickListener() {
        @Override
        public void onCalendarClick(int year, int month, int day) {
            // Mirror of monthDateListener: the month pager's listener is detached instead, and the
            // week pager refreshes first.
            if (selectedYear != year || selectedMonth != month || selectedDay != day) {
                monthPager.setOnCalendarClickListener(null);
                setSelectedDate(year, month, day);
                weekPager.notifyPages();
                monthPager.notifyPages();
                if (calendarClickListener != null) {
                    calendarClickListener.onCalendarClick(selectedYear, selectedMonth, selectedDay);
                }
                monthPager.setOnCalendarClickListener(monthDateListener);
            }
        }
    };

    public CalendarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The array is recycled before initDate, which seeds the selection with today and creates
        // the hint lists the pagers later read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CalendarLayout);
        readAttributes(array);
        array.recycle();
        initDate();
        initGestures();
    }

    /**
     * state always starts as EXPAND here, and setupPages switches it to CLOSE when defaultView is
     * 1. The dimensions are pixel sizes, so all drag and row arithmetic below is in pixels.
     */
    private void readAttributes(TypedArray array) {
        defaultView = array.getInt(R.styleable.CalendarLayout_default_view, 0);
        state = CalendarState.EXPAND;

        weekRowHeight = getResources().getDimensionPixelSize(R.dimen.week_calendar_height);
        minDragDistance = getResources().getDimensionPixelSize(R.dimen.calendar_min_distance);
        autoScrollDistance = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
    }

    private void initGestures() {
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener(this));
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        acceptHintDates = new LinkedList<Integer>();
        errorHintDates = new LinkedList<Integer>();
    }

    /**
     * The child views are looked up by id, so the inflated layout must contain all five. Both
     * pagers get this object as DateRange and DateProvider with no selecting-day provider, and
     * setupPages runs last because it needs the pagers.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        monthPager = (MonthViewPager) findViewById(R.id.mcvCalendar);
        weekPager = (WeekViewPager) findViewById(R.id.wcvCalendar);
        monthContainer = (RelativeLayout) findViewById(R.id.rlMonthCalendar);
        listContainer = (RelativeLayout) findViewById(R.id.rlCalendarList);
        calendarList = (ListView) findViewById(R.id.lvCalendarList);
        monthPager.setProviders(this, this, null);
        weekPager.setProviders(this, this, null);
        setupPages();
    }

    // 为月视图(0)或周视图(1)提供日期
    @Override
    public int[] getDateFields(int pageType, int which) {
        // pageType 0 asks for month pages and 1 for week pages. Any other value returns null. which
        // 0 means previous, 2 means next, and any other value means the current selection.
        switch (pageType) {
            case 0:
                return resolveDate(which);
            case 1:
                return resolveWeekDate(which);
            default:
                return null;
        }
    }

    // 可接受的提示点
    @Override
    public List<Integer> getAcceptHintDateList() {
        return acceptHintDates;
    }

    // 不可接受的提示点
    @Override
    public List<Integer> getErrorHintDateList() {
        return errorHintDates;
    }

    // 解析日期：前一个月、当前月或者下一个月
    private int[] resolveDate(int which) {
        switch (which) {
            case 0:
                return DateUtils.previousMonth(selectedYear, selectedMonth, selectedDay);
            case 2:
                return DateUtils.nextMonth(selectedYear, selectedMonth, selectedDay);
            default:
                return new int[]{selectedYear, selectedMonth, selectedDay};
        }
    }

    // 解析日期，前一周，当周、下一周
    private int[] resolveWeekDate(int which) {
        switch (which) {
            case 0:
                return DateUtils.previousWeek(selectedYear, selectedMonth, selectedDay);
            case 2:
                return DateUtils.nextWeek(selectedYear, selectedMonth, selectedDay);
            default:
                return new int[]{selectedYear, selectedMonth, selectedDay};
        }
    }

    /**
     * 设置日历事件，{@link MonthViewPager}和{@link WeekViewPager}的滑动监听
     */
    private void setupPages() {
        // 设置月视图日历的选中事件回调
        monthPager.setOnCalendarClickListener(monthDateListener);
        // 设置周视图日历的选中事件回调
        weekPager.setOnCalendarClickListener(weekDateListener);

        // 设置月视图pager的滑动监听，同步选中的日期
        monthPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 0 means nothing pending, 1 means snap back to the middle page once scrolling stops,
            // and 2 means finish committing the new selection once scrolling stops.
            int pendingAction = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selection is read from the month view now current after the swipe, not from
                // the position argument.
                MonthView currentView = monthPager.getCurrentMonthView();
                int setYear = currentView.getSelectYear();
                int setMonth = currentView.getSelectMonth();
                int setDay = currentView.getSelectDay();
                // 日期有变化
                if (selectedYear != setYear || selectedMonth != setMonth || selectedDay != setDay) {
                    // An epoch-start date is moved one day forward before the range test. A date
                    // that is still not after epoch start leaves the selection unchanged and only
                    // schedules the snap-back; otherwise the selection is stored and the week
                    // pager refreshes at once, while the month refresh and the external callback
                    // wait for the idle state.
                    if (DateUtils.isEpochStart(setYear, setMonth, setDay)) {
                        setDay++;
                    }
                    if (!DateUtils.isAfterEpochStart(setYear, setMonth, setDay)) {
                        pendingAction = 1;
                    } else {
                        pendingAction = 2;
                        setSelectedDate(setYear, setMonth, setDay);
                        weekPager.notifyPages();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pending work runs only when scrolling reaches SCROLL_STATE_IDLE, and the flag is
                // then cleared, so a later settle with no selection change does nothing.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pendingAction == 1) {
                        monthPager.setCurrentItem(1, true);
                    } else if (pendingAction == 2) {
                        monthPager.notifyPages();
                        if (calendarClickListener != null) {
                            calendarClickListener.onCalendarClick(selectedYear, selectedMonth, selectedDay);
                        }
                    }
                    pendingAction = 0;
                }
            }
        });

        // 设置周视图的滚动监听，同步选中的日期
        weekPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Same three values as the month listener's pendingAction.
            int pendingAction = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                WeekView currentView = weekPager.getCurrentWeekView();
                int setYear = currentView.getSelectYear();
                int setMonth = currentView.getSelectMonth();
                int setDay = currentView.getSelectDay();
                if (selectedYear != setYear || selectedMonth != setMonth || selectedDay != setDay) {
                    // A date for which isSpecialDate holds is replaced by year 1970, month 0, day
                    // 2 before the range test; the rest mirrors the month listener with the two
                    // pagers swapped.
                    if (DateUtils.isSpecialDate(setYear, setMonth, setDay)) {
                        setYear = 1970;
                        setMonth = 0;
                        setDay = 2;
                    }
                    if (!DateUtils.isAfterEpochStart(setYear, setMonth, setDay)) {
                        pendingAction = 1;
                    } else {
                        pendingAction = 2;
                        setSelectedDate(setYear, setMonth, setDay);
                        monthPager.notifyPages();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Same settle handling as the month pager: snap back to item 1, or refresh and
                // report.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pendingAction == 1) {
                        weekPager.setCurrentItem(1, true);
                    } else if (pendingAction == 2) {
                        weekPager.notifyPages();
                        if (calendarClickListener != null) {
                            calendarClickListener.onCalendarClick(selectedYear, selectedMonth, selectedDay);
                        }
                    }
                    pendingAction = 0;
                }
            }
        });

        // In week mode the month container is lifted by the week-of-month of today: week 2 with
        // 100 px rows sets its Y to -200. The list moves up five rows from its laid-out position.
        if (defaultView == 0) {
            weekPager.setVisibility(INVISIBLE);
            state = CalendarState.EXPAND;
        } else if (defaultView == 1) {
            weekPager.setVisibility(VISIBLE);
            state = CalendarState.CLOSE;

            Calendar calendar = Calendar.getInstance();
            int week = HolidayManager.getWeekOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            monthContainer.setY(-weekRowHeight * week);
            listContainer.setY(listContainer.getY() - weekRowHeight * 5);
        }
    }

    // 设置CalendarLayout的“选中”日期
    private void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The list container is one week row shorter than this layout: 1200 px with 100 px rows
        // gives 1100 px. That fills the space below the week row in CLOSE mode, where
        // resetPositions puts the list at weekRowHeight.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setViewHeight(listContainer, height - weekRowHeight);
        setViewHeight(this, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 设置View的高度
    private void setViewHeight(View view, int height) {
        // Layout params are replaced only when the height differs, so a measure pass with an
        // unchanged height requests no new layout.
        ViewGroup.LayoutParams lParams = view.getLayoutParams();
        if (lParams.height != height) {
            lParams.height = height;
            view.setLayoutParams(lParams);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down point is recorded here because a child may consume ACTION_DOWN, and then
        // onTouchEvent never sees it; the detector also gets the down so later moves have a start.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownPosition[0] = ev.getRawX();
            touchDownPosition[1] = ev.getRawY();
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchMoved) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float rawX = ev.getRawX(), rawY = ev.getRawY();
                float xLength = Math.abs(rawX - touchDownPosition[0]);
                float yLength = Math.abs(rawY - touchDownPosition[1]);
                // A drag counts only when the vertical distance exceeds minDragDistance and is
                // more than twice the horizontal one: with minDragDistance 20, dy 30 and dx 10
                // qualifies, but dy 30 and dx 20 does not. Downward drags are taken only in CLOSE
                // mode with the list at its top, and upward ones only in EXPAND mode; otherwise
                // false is returned and the children keep the events.
                if (yLength > minDragDistance && yLength > xLength * 2) {
                    boolean result;
                    if (rawY > touchDownPosition[1]) {
                        result = state == CalendarState.CLOSE && isListAtTop();
                    } else {
                        result = state == CalendarState.EXPAND;
                    }
                    return result;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true on down claims the rest of the gesture; first the containers snap to
            // their resting positions for the current mode.
            case MotionEvent.ACTION_DOWN:
                touchDownPosition[0] = event.getRawX();
                touchDownPosition[1] = event.getRawY();
                resetPositions();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Setting touchMoved makes onInterceptTouchEvent keep claiming the gesture from
                // here on.
                dispatchGesture(event);
                touchMoved = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final event goes to the detector before settling, and resetTouch then clears
                // the down point and the move flag for the next gesture.
                dispatchGesture(event);
                autoSettle();
                resetTouch();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 传递touch事件给{@link GestureDetector}
     *
     * @param event {@link MotionEvent}
     */
    private void dispatchGesture(MotionEvent event) {
        // In CLOSE mode the month pager is shown and the week pager hidden during the drag, so the
        // full month is visible; both branches feed the detector.
        if (state == CalendarState.CLOSE) {
            monthPager.setVisibility(VISIBLE);
            weekPager.setVisibility(INVISIBLE);
            gestureDetector.onTouchEvent(event);
        } else {
            gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * touchUp产生自动滑动
     */
    private void autoSettle() {
        // The list container's Y chooses the outcome. With 100 px rows and a 600 px month pager, Y
        // 150 is at most two rows, so a 50 ms EXPAND animation ends in CLOSE mode. Y 300 runs an
        // animation for the current state and then toggles the mode. Y 550 is at or beyond 500, so
        // a CLOSE animation ends with the state set to EXPAND.
        if (listContainer.getY() > weekRowHeight * 2 && listContainer.getY() < (monthPager.getHeight() - weekRowHeight)) {
            CalendarAnimation animation = new CalendarAnimation(state, autoScrollDistance, this);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toggleMode();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            listContainer.startAnimation(animation);
        } else if (listContainer.getY() <= weekRowHeight * 2) {
            CalendarAnimation animation = new CalendarAnimation(CalendarState.EXPAND, autoScrollDistance, this);
            animation.setDuration(50);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // From EXPAND this toggles to CLOSE; if already closed, only the visibility
                    // swap that dispatchGesture made during the drag is undone.
                    if (state == CalendarState.EXPAND) {
                        toggleMode();
                    } else {
                        updateVisibility();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            listContainer.startAnimation(animation);
        } else {
            CalendarAnimation animation = new CalendarAnimation(CalendarState.CLOSE, autoScrollDistance, this);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The state is forced to EXPAND and the listener notified even if it was
                    // already expanded. When it was CLOSE, visibility already matches EXPAND,
                    // because dispatchGesture showed the month pager on this gesture's final
                    // event.
                    if (state == CalendarState.CLOSE) {
                        state = CalendarState.EXPAND;
                    }
                    if (modeChangedListener != null) {
                        modeChangedListener.onModeChanged(state == CalendarState.EXPAND);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            listContainer.startAnimation(animation);
        }
    }

    /**
     * touch down时按当前模式重置容器的位置
     */
    private void resetPositions() {
        // EXPAND puts the month at the top and the list right under the month pager. CLOSE lifts
        // the month by the selected date's week-of-month rows (week 3 with 100 px rows gives -300)
        // and puts the list one row down.
        if (state == CalendarState.EXPAND) {
            monthContainer.setY(0.0f);
            listContainer.setY(monthPager.getHeight());
        } else {
            monthContainer.setY(-HolidayManager.getWeekOfMonth(selectedYear, selectedMonth, selectedDay) * weekRowHeight);
            listContainer.setY(weekRowHeight);
        }
    }

    /**
     * update visibility of month and week pager
     */
    private void updateVisibility() {
        if (state == CalendarState.EXPAND) {
            monthPager.setVisibility(VISIBLE);
            weekPager.setVisibility(INVISIBLE);
        } else {
            monthPager.setVisibility(INVISIBLE);
            weekPager.setVisibility(VISIBLE);
        }
    }


    /**
     * 切换日历模式
     */
    private void toggleMode() {
        // Closing lifts the month container by the rows above the current view's week row: weekRow
        // 3 with 100 px rows gives (1 - 3) * 100 = -200. The listener receives true when the new
        // mode is EXPAND.
        if (state == CalendarState.EXPAND) {
            state = CalendarState.CLOSE;
            monthPager.setVisibility(INVISIBLE);
            weekPager.setVisibility(VISIBLE);
            monthContainer.setY((1 - monthPager.getCurrentMonthView().getWeekRow()) * weekRowHeight);
        } else {
            state = CalendarState.EXPAND;
            monthPager.setVisibility(VISIBLE);
            weekPager.setVisibility(INVISIBLE);
            monthContainer.setY(0f);
        }
        if (modeChangedListener != null) {
            modeChangedListener.onModeChanged(state == CalendarState.EXPAND);
        }
    }

    /**
     * 移动CalendarLayout中容器组件的距离
     *
     * @param dx x轴移动距离
     * @param dy y轴移动距离
     */
    @Override
    public void scroll(float dx, float dy) {
        // Positive dy moves content up and is capped at autoScrollDistance; negative dy has no
        // cap. With dy 50 and weekRow 4, monthRow is 3, so the month container moves up 50 / 5 * 3
        // = 30 and the list up 50. The month stays between -monthRow * weekRowHeight and 0, and
        // the list between weekRowHeight and the month pager's height.
        MonthView monthView = monthPager.getCurrentMonthView();
        float maxScroll = autoScrollDistance, scrollLength = dy;
        if (scrollLength > maxScroll) {
            scrollLength = maxScroll;
        }
        int monthRow = monthView.getWeekRow() - 1;
        monthContainer.setY(Math.max(Math.min(monthContainer.getY() - scrollLength / 5 * monthRow, 0), -monthRow * weekRowHeight));
        listContainer.setY(Math.max(Math.min(listContainer.getY() - scrollLength, monthPager.getHeight()), weekRowHeight));
    }

    /**
     * 判断日历的ListView是否是top
     */
    private boolean isListAtTop() {
        // An absent or empty list counts as at top; otherwise the first item must be visible with
        // its top at the list's top padding.
        return calendarList == null || calendarList.getChildCount() == 0
                || (calendarList.getFirstVisiblePosition() == 0 && calendarList.getChildAt(0).getTop() == calendarList.getPaddingTop());
    }

    private void resetTouch() {
        touchDownPosition[0] = 0f;
        touchDownPosition[1] = 0f;
        touchMoved = false;
    }

    public boolean isExpanded() {
        return state == CalendarState.EXPAND;
    }

    /**
     * 设置日历点击事件
     *
     * @param calendarClickListener {@link CalendarClickListener}
     */
    public void setOnCalendarClickListener(CalendarClickListener calendarClickListener) {
        this.calendarClickListener = calendarClickListener;
    }

    /**
     * 设置日历模式切换的监听
     *
     * @param listener {@link CalendarModeListener}
     */
    public void setOnCalendarModeChangedListener(CalendarModeListener listener) {
        this.modeChangedListener = listener;
    }

    /**
     * Values below 57600 are raised to 57600, so setNewTime(0) acts like setNewTime(57600). The
     * first three entries of the converted array become year, month and day. Both pagers refresh,
     * but the external click listener is not called.
     */
    public void setNewTime(int seconds) {
        if (seconds < 57600) {
            seconds = 57600;
        }
        int[] values = DateUtils.toDateFields(seconds);
        setSelectedDate(values[0], values[1], values[2]);
        monthPager.notifyPages();
        weekPager.notifyPages();
    }

    /**
     * Entries are copied into the existing lists, duplicates included, and a null argument leaves
     * that list empty; both pagers refresh afterward.
     */
    public void setHintDates(@Nullable List<Integer> acceptDates, @Nullable List<Integer> errorDates) {
        acceptHintDates.clear();
        errorHintDates.clear();
        if (acceptDates != null) {
            for (Integer acceptDate : acceptDates) {
                acceptHintDates.add(acceptDate);
            }
        }
        if (errorDates != null) {
            for (Integer errorDate : errorDates) {
                errorHintDates.add(errorDate);
            }
        }
        monthPager.notifyPages();
        weekPager.notifyPages();
    }
}
