package com.library.calendar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.library.calendar.date.DateUtils;
import com.library.calendar.date.HolidayManager;
import com.library.calendar.listener.OnDateClickListener;
import com.library.calendar.listener.SelectingDayProvider;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * One calendar page: a grid of days, seven columns from Sunday, with the selected day circled on the
 * current page and a dot under the days that have a hint (accepted or error). A tap on a day goes to
 * onDayClick.
 */
public abstract class CalendarView extends View {

    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int OTHER_MONTH_COLOR = Color.parseColor("#BBBBBB");
    private static final int TODAY_COLOR = Color.parseColor("#E53935");
    private static final int SELECTED_COLOR = Color.parseColor("#1E88E5");
    private static final int ACCEPT_HINT_COLOR = Color.parseColor("#43A047");
    private static final int ERROR_HINT_COLOR = Color.parseColor("#E53935");

    protected int selectYear;
    protected int selectMonth;
    protected int selectDay;
    protected OnDateClickListener onDateClickListener;
    protected SelectingDayProvider selectingDayProvider;

    private boolean current;
    private int selectionAlpha = 255;
    private List<Integer> acceptHintDates = Collections.emptyList();
    private List<Integer> errorHintDates = Collections.emptyList();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX;
    private float downY;

    public CalendarView(Context context, TypedArray array) {
        super(context);
        density = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Rows of the grid. */
    protected abstract int getRowCount();

    /** {year, zero-based month, day} shown in a cell. */
    protected abstract int[] getCellDate(int row, int column);

    /** Whether a cell's day belongs to this page (others are drawn pale). */
    protected abstract boolean isOnPage(int[] date);

    protected abstract void onDayClick(int[] date);

    public void setDate(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        invalidate();
    }

    public int getSelectYear() {
        return selectYear;
    }

    public int getSelectMonth() {
        return selectMonth;
    }

    public int getSelectDay() {
        return selectDay;
    }

    /** Marks this page as the pager's current one at once: only that page shows the selection. */
    public void setCurrent(boolean current) {
        this.current = current;
        selectionAlpha = 255;
        invalidate();
    }

    /** Same as setCurrent, with the selection fading in. */
    public void refreshCurrent(boolean current) {
        this.current = current;
        ValueAnimator animator = ValueAnimator.ofInt(0, 255).setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                selectionAlpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setHintDates(List<Integer> acceptDates, List<Integer> errorDates) {
        acceptHintDates = acceptDates != null ? acceptDates : Collections.<Integer>emptyList();
        errorHintDates = errorDates != null ? errorDates : Collections.<Integer>emptyList();
        invalidate();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        onDateClickListener = listener;
    }

    public void setSelectingDayProvider(SelectingDayProvider provider) {
        selectingDayProvider = provider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rows = getRowCount();
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) rows;
        Calendar today = Calendar.getInstance();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 7; column++) {
                int[] date = getCellDate(row, column);
                float x = column * cellWidth + cellWidth / 2;
                float y = row * cellHeight + cellHeight / 2;
                boolean selected = current && date[0] == selectYear && date[1] == selectMonth && date[2] == selectDay;
                if (selected) {
                    paint.setColor(SELECTED_COLOR);
                    paint.setAlpha(selectionAlpha);
                    canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.4f, paint);
                }
                boolean isToday = date[0] == today.get(Calendar.YEAR) && date[1] == today.get(Calendar.MONTH)
                        && date[2] == today.get(Calendar.DAY_OF_MONTH);
                paint.setColor(selected ? Color.WHITE : !isOnPage(date) ? OTHER_MONTH_COLOR : isToday ? TODAY_COLOR : TEXT_COLOR);
                paint.setTextSize(15 * density);
                canvas.drawText(String.valueOf(date[2]), x, y + 5 * density, paint);
                String holiday = HolidayManager.getHolidayName(date[0], date[1], date[2]);
                if (!holiday.isEmpty() && isOnPage(date)) {
                    paint.setTextSize(8 * density);
                    canvas.drawText(holiday, x, y + 15 * density, paint);
                }
                int hint = hintOf(date);
                if (hint != 0) {
                    paint.setColor(hint);
                    canvas.drawCircle(x, y + cellHeight * 0.35f, 2 * density, paint);
                }
            }
        }
    }

    /** Colour of the day's hint dot, 0 for none; an error hint wins over an accepted one. */
    int hintOf(int[] date) {
        int start = DateUtils.toTimestamp(date[0], date[1], date[2]);
        for (Integer hint : errorHintDates) {
            if (hint != null && hint >= start && hint < start + 24 * 3600) return ERROR_HINT_COLOR;
        }
        for (Integer hint : acceptHintDates) {
            if (hint != null && hint >= start && hint < start + 24 * 3600) return ACCEPT_HINT_COLOR;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop
                        && getWidth() > 0 && getHeight() > 0) {
                    int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
                    int row = Math.min(getRowCount() - 1, (int) (event.getY() * getRowCount() / getHeight()));
                    onDayClick(getCellDate(row, column));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
