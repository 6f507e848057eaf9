/*
 * Clickable span that draws its text in a fixed colour and forwards taps to an optional listener.
 * Built without a listener, it only colours the text.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 带颜色的行为事件Span
 */
public class ColoredActionSpan extends ClickableSpan {
    /**
     * 文字颜色
     */
    private int color;

    /**
     * 构造函数
     */
    public ColoredActionSpan(int cl, final OnSpanClickListener lis) {
        color = cl;
        listener = lis;
    }

    public ColoredActionSpan(int c) {
        this(c, null);
    }

    /**
     * 更新显示属性
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's default link colour and underline are not
        // applied.
        ds.setColor(color);
    }

    /**
     * 点击事件 {@link OnSpanClickListener}
     */
    private OnSpanClickListener listener = null;

    @Override
    public void onClick(View view) {
        // Clears the highlight before calling the listener; the cast assumes a TextView.
        if (listener != null) {
            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
            listener.onSpanClick(view);
        }
    }
}
