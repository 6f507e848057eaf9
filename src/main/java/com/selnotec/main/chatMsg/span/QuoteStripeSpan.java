/*
 * Quote span that indents each line by 10 dp and paints a 2 dp blue stripe at the leading edge,
 * with a background in the span's colour to its right.
 */
package com.selnotec.main.chatMsg.span;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.QuoteSpan;

import com.selnotec.main.misc.ScreenInfo;

/**
 * 引用条Span
 */
@SuppressLint("Recycle")
public class QuoteStripeSpan extends QuoteSpan {
    private int leadingMargin = 5;
    private int stripeWidth = 2;

    public QuoteStripeSpan(Context context, int color) {
        super(color);
        leadingMargin = ScreenInfo.dpToPx(10, context);
        stripeWidth = ScreenInfo.dpToPx(2, context);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same margin is used for first and later lines.
        return leadingMargin;
    }

    /**
     * 绘画
     */
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {

        // get old style and color
        Paint.Style oldStyle = p.getStyle();
        // The paint is shared with the text, so its style and colour are saved here and restored
        // below.
        int oldColor = p.getColor();

        // set style and color for drawing
        p.setStyle(Paint.Style.FILL);
        p.setColor(0xFF1890F8);
        canvas.drawRect(x, top, x + stripeWidth, bottom, p);
        p.setColor(this.getColor());
        // The background runs to the canvas's full width and 2 px past the line bottom. The stripe
        // colour is fixed, independent of the span colour.
        canvas.drawRect(x + stripeWidth, top, canvas.getWidth(), bottom + 2, p);

        // restore old style and color
        p.setStyle(oldStyle);
        p.setColor(oldColor);
    }
}
