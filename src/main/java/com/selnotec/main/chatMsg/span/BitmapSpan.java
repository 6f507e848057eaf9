/*
 * Wraps a Bitmap in a BitmapDrawable once, at construction, and returns that same drawable each
 * time. DynamicDrawableSpan uses it to size and draw the inline image, and the vertical alignment
 * goes straight to the superclass.
 */
package com.selnotec.main.chatMsg.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class BitmapSpan extends DynamicDrawableSpan
{
    private BitmapDrawable bitmapDrawable = null;

    public BitmapSpan(Context context, Bitmap bitmap, int verticalAlignment)
    {
        super(verticalAlignment);
        bitmapDrawable = (context != null) ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);

        int intrinsicW = bitmapDrawable.getIntrinsicWidth();
        int intrinsicH = bitmapDrawable.getIntrinsicHeight();
        // Negative intrinsic sizes are clamped to 0, so the span width taken from these bounds is
        // never negative.
        bitmapDrawable.setBounds(0, 0, intrinsicW>0 ? intrinsicW : 0, intrinsicH>0 ? intrinsicH : 0);
    }

    @Override
    public Drawable getDrawable()
    {
        return bitmapDrawable;
    }
}
