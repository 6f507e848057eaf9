/*
 * EditText that draws a full-width horizontal line below its text and sets a fixed 7dp by 5dp
 * padding at construction. The line sits at line count × line height + bottom padding; for
 * example, 2 lines of 40px with 10px bottom padding give y = 90.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.yun.qiao.iminc.R;

/***
 * 带有横线的EditText
 */
public class CCLineEditText extends EditText {
    private Context context = null;
    private Paint paint = null;

    public CCLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CCLineEditText(Context context, AttributeSet attrs) {
        // Delegates with the platform's editTextStyle so the field keeps standard EditText
        // styling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Runs after the super constructor, so the padding it sets replaces any padding given in XML.
     */
    private void init(Context context) {
        this.context = context;

        // 初始化画笔Paint
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1.5f));
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setAntiAlias(true);

        // 设置EditText的边距
        setPadding((int) dpToPx(7), (int) dpToPx(5), (int) dpToPx(7), (int) dpToPx(5));
    }

    // 重写onDraw()方法
    @Override
    public void onDraw(Canvas canvas) {
        // 绘制文本
        super.onDraw(canvas);
        // 获取偏移距离，y坐标
        int paddingBottom = getPaddingBottom();
        // 设置x坐标的宽度(横线偏移)
        float width = getWidth();

        // 计算横线y的坐标
        float y = this.getLineCount() * this.getLineHeight() + paddingBottom;

        // 绘制横线
        canvas.drawLine(0, y, width, y, paint);
    }

    // 转换dp到px
    private float dpToPx(float value) {
        // Adds 0.5 so that later int casts round to the nearest pixel; at density 2, 7dp gives
        // 14.5, which casts to 14.
        return (value * context.getResources().getDisplayMetrics().density) + 0.5f;
    }

    public void setLineColor(int color) {
        // Takes a color value, not a resource id; no redraw is requested, so the new color shows
        // on the next draw.
        paint.setColor(color);
    }
}
