/*
 * Shows an animated GIF inline. An empty BitmapDrawable with the GIF's dimensions stands in as the
 * drawable so DynamicDrawableSpan can measure the span. draw advances the GifView one frame and
 * paints it each time the text is drawn.
 */
package com.selnotec.main.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.norraVik.widget.GifView;

public class GifSpan extends DynamicDrawableSpan
{
    private Drawable placeholder = null;
    private GifView gifView = null;
    private int height = 0;

    public GifSpan(GifView view)
    {
        super();
        gifView = view;

        placeholder = new BitmapDrawable();
        int intrinsicW = gifView.getGifWidth();
        int intrinsicH = gifView.getGifHeight();
        placeholder.setBounds(0, 0, intrinsicW>0 ? intrinsicW : 0, intrinsicH>0 ? intrinsicH : 0);

        height = intrinsicH;
    }

    @Override
    public Drawable getDrawable()
    {
        return placeholder;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, 
                     int top, int y, int bottom, Paint paint)
    {
        // The frame is bottom-aligned using the stored height. For ALIGN_BASELINE it is raised by
        // the font descent so it sits on the baseline.
        y = bottom - this.height;
        if (mVerticalAlignment == ALIGN_BASELINE)
        {
            y = y - paint.getFontMetricsInt().descent;
        }
        
        canvas.save();
        canvas.translate(x, y);
        
        gifView.nextFrame();
        gifView.draw(canvas);
        
        canvas.restore();
    }
}
