/*
 * Centers a left compound drawable and its text together as one block. Before drawing, it sets a
 * right padding so the text sits just after the drawable and shifts the canvas by half the spare
 * width. Without a left drawable the button draws normally.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button which content is in the center
 */
public class DrawableCenterButton extends Button {
    public DrawableCenterButton(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            if (leftDrawable != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = leftDrawable.getIntrinsicWidth();
                // Example: width 200, text 60, drawable 24 and padding 8 give a body of 92, a
                // right padding of 108 and a shift of 54.
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
