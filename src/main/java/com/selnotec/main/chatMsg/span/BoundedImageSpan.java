/*
 * Draws a resource image inline while the line height follows the text font rather than the image.
 * getSize reports the paint's own font metrics and uses the drawable's right edge as the width.
 * draw shifts the image so it is centred against the font's ascent-to-descent box.
 */
package com.selnotec.main.chatMsg.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 重设ImageSpan的大小
 */
public class BoundedImageSpan extends ImageSpan {

    public BoundedImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;

            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }

        // The width comes from the bounds ImageSpan gave the drawable, and since the metrics above
        // are the font's, the image never makes the line taller.
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint)
    {
        Drawable b = getDrawable();
        canvas.save();

        int iconHeight = b.getIntrinsicHeight();
        int fontAscent = paint.getFontMetricsInt().ascent;
        int fontDescent = paint.getFontMetricsInt().descent;
        // off is half the gap between the icon height and the font height (descent minus ascent).
        // For example, an icon of 40, ascent -30 and descent 8 give (40 - 8 - 30) / 2 = 1, so the
        // image is drawn 1 px lower than bottom-aligned.
        int off = (iconHeight - fontDescent + fontAscent)/2;
        canvas.translate(x, bottom - b.getBounds().bottom + off);

        b.draw(canvas);

        canvas.restore();
    }
}
