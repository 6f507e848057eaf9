/*
 * Draws one row of weekday titles from the calendar_week string array, splitting the width into
 * equal cells and centering each title in its cell. The constructor reads colours and text size
 * from attributes and prepares a single Paint before any measure or draw. onDraw changes that
 * paint's colour per cell, using the weekend colour for the first and seventh titles. When the
 * parent gives only an upper bound, the view asks for 300 by 30 density-independent pixels.
 */
package com.library.calendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.library.R;

/**
 * 顶部周的显示Bar
 */
public class WeekBarView extends View {

    // 正常的文字颜色
    private int normalTextColor;
    // 周末的文字颜色
    private int weekendTextColor;
    // 显示文字的尺寸
    private int textSize;

    /**
     * Kept from initPaint so that onMeasure can turn its dp defaults into pixels.
     */
    private DisplayMetrics displayMetrics;
    private Paint paint;
    private String[] weekTitles;

    public WeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    /**
     * 获取自定义参数
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WeekBarView);
        normalTextColor = array.getColor(R.styleable.WeekBarView_week_text_normal_color, Color.parseColor("#000000"));
        weekendTextColor = array.getColor(R.styleable.WeekBarView_week_text_weekend_color, Color.parseColor("#000000"));
        // Both colours default to black. The text size is read as an integer, default 13, and
        // initPaint multiplies it by scaledDensity, so it acts as scaled pixels.
        textSize = array.getInteger(R.styleable.WeekBarView_week_text_size, 13);
        array.recycle();
        weekTitles = context.getResources().getStringArray(R.array.calendar_week);
    }

    private void initPaint() {
        displayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        paint.setColor(normalTextColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Under AT_MOST the spec size is replaced outright, not used as a cap: at density 2 the
        // view requests a 60 px height and a 600 px width. EXACTLY and UNSPECIFIED keep the spec
        // sizes.
        if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) (30 * displayMetrics.density);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            width = (int) (300 * displayMetrics.density);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int count = weekTitles.length;
        // Cells use integer division, so leftover pixels stay at the right edge. With width 700
        // and 7 titles, dayWidth is 100, and a 30 px title at position 2 starts at x = 200 + (100
        // - 30) / 2 = 235. The baseline centers the glyphs vertically: height 60, ascent -20 and
        // descent 5 give 30 + 7.5, cast to 37.
        int dayWidth = width / count;
        for (int position = 0; position < count; position++) {
            setPaintForDay(position);
            String title = weekTitles[position];
            int x = position * dayWidth + ((dayWidth - ((int) paint.measureText(title))) / 2);
            int y = (int) ((height / 2) - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(title, x, y, paint);
        }
    }

    /**
     * 给{@code position}处设置对应的画笔颜色，0和6使用周末颜色
     *
     * @param position 位置
     */
    private void setPaintForDay(int position) {
        // The colour is set for every cell because the one shared paint keeps whatever colour the
        // previous cell used.
        if (position == 0 || position == 6) {
            paint.setColor(weekendTextColor);
        } else {
            paint.setColor(normalTextColor);
        }
    }
}
