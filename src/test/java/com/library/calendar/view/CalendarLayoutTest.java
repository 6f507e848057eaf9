package com.library.calendar.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.library.calendar.date.DateUtils;
import com.library.calendar.listener.CalendarClickListener;
import com.library.calendar.pager.MonthViewPager;
import com.library.calendar.pager.WeekViewPager;
import com.yun.qiao.iminc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarLayoutTest {

    private CalendarLayout layout;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.act_attendance_record);
        layout = (CalendarLayout) activity.findViewById(R.id.calendarCl);
        layout.setOnCalendarClickListener(new CalendarClickListener() {
            @Override
            public void onCalendarClick(int year, int month, int day) {
                clicks.add(year + "-" + (month + 1) + "-" + day);
            }
        });
        layout.setNewTime(DateUtils.toTimestamp(2019, 2, 13)); // Wednesday 13 March 2019
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MonthView currentMonth() {
        return ((MonthViewPager) layout.findViewById(R.id.mcvCalendar)).getCurrentMonthView();
    }

    private static void tap(CalendarView view, int row, int column, int rows) {
        float x = (column + 0.5f) * view.getWidth() / 7;
        float y = (row + 0.5f) * view.getHeight() / rows;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tappingADaySelectsItInMonthAndWeek() {
        // March 2019 starts on a Friday: the 20th is in row 3 (from 0), Wednesday column.
        tap(currentMonth(), 3, 3, 6);
        assertEquals("[2019-3-20]", clicks.toString());
        assertEquals(20, currentMonth().getSelectDay());
        WeekView week = ((WeekViewPager) layout.findViewById(R.id.wcvCalendar)).getCurrentWeekView();
        assertArrayEquals(new int[]{2019, 2, 17}, week.getCellDate(0, 0));
        assertEquals(20, week.getSelectDay());
    }

    @Test
    public void tappingADayOfTheNextMonthTurnsThePage() {
        // The last row of the March page holds 31 March to 6 April.
        tap(currentMonth(), 5, 1, 6);
        // Frames that carry the pager's smooth scroll to its end.
        MonthViewPager pager = (MonthViewPager) layout.findViewById(R.id.mcvCalendar);
        for (int frame = 0; frame < 100; frame++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals("[2019-4-1]", clicks.toString());
        assertEquals(3, currentMonth().getSelectMonth());
        assertEquals(1, currentMonth().getSelectDay());
    }

    @Test
    public void monthGridAndHintDots() {
        MonthView month = currentMonth();
        assertArrayEquals(new int[]{2019, 1, 24}, month.getCellDate(0, 0));
        assertArrayEquals(new int[]{2019, 2, 1}, month.getCellDate(0, 5));
        assertArrayEquals(new int[]{2019, 3, 6}, month.getCellDate(5, 6));
        assertEquals(3, month.getWeekRow());

        int accepted = DateUtils.toTimestamp(2019, 2, 20) + 3600;
        int error = DateUtils.toTimestamp(2019, 2, 21) + 12 * 3600;
        layout.setHintDates(Collections.singletonList(accepted), Arrays.asList(accepted, error));
        month = currentMonth();
        assertNotEquals(0, month.hintOf(new int[]{2019, 2, 21}));
        assertEquals(month.hintOf(new int[]{2019, 2, 21}), month.hintOf(new int[]{2019, 2, 20}));
        layout.setHintDates(Collections.singletonList(accepted), null);
        assertNotEquals(currentMonth().hintOf(new int[]{2019, 2, 21}), currentMonth().hintOf(new int[]{2019, 2, 20}));
        assertEquals(0, currentMonth().hintOf(new int[]{2019, 2, 22}));
    }
}
