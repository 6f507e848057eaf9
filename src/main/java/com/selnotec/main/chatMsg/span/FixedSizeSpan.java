/*
 * Reserves an empty 25 by 25 dp box in text and draws nothing in it.
 */
package com.selnotec.main.chatMsg.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selnotec.main.misc.ScreenInfo;

/**
 * 固定大小Span
 */
public class FixedSizeSpan extends ReplacementSpan {
    private int width = 0;
    private int height = 0;

    public FixedSizeSpan(Context c) {
        width = ScreenInfo.dpToPx(25, c);
        height = ScreenInfo.dpToPx(25, c);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Top and ascent of minus the height, with zero descent and bottom, place the box wholly
        // above the baseline, so the line is at least 25 dp tall.
        if (fm != null) {
            fm.ascent = -height;
            fm.top = -height;
            fm.descent = 0;
            fm.bottom = 0;
        }
        return width;
    }

    /**
     * 仅占位，不绘制内容
     */
    @Override
    public void draw(Canvas c, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }
}
