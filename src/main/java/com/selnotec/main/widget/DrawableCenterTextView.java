/*
 * Centers the text together with one side's compound drawable by shifting the canvas by half of
 * the width that the text, the drawable and the padding leave free. When a left drawable is
 * present only it is measured; a right drawable is used only when there is no left one.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView which content is in the center
 */
public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so indices 0 and 2 are the side
        // drawables.
        Drawable leftDrawable = drawables[0];
        Drawable rightDrawable = drawables[2];
        if (leftDrawable != null || rightDrawable != null) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            float bodyWidth = 0;
            if (leftDrawable != null) {
                // If both side drawables exist, only the left one's width counts.
                bodyWidth = textWidth + drawablePadding + leftDrawable.getIntrinsicWidth();
            } else {
                bodyWidth = textWidth + drawablePadding + rightDrawable.getIntrinsicWidth();
                // Only the right-drawable case sets a right padding, so the text ends where the
                // visible block ends.
                setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
            }
            // Example: width 200 and a body of 100 shift the drawing 50 px to the right.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
