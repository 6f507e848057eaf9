/*
 * A FrameLayout that, after each measure pass, reports the width and height sizes its parent
 * offered to a single optional listener.
 */
package com.zallarix.videorecordnew.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CameraMeasureFrameLayout extends FrameLayout {

    /**
     * Null until set, and setting null again stops the callbacks.
     */
    private OnMeasureListener measureListener = null;

    public CameraMeasureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener !=null){
            // Passes the raw sizes from the incoming specs, not getMeasuredWidth/Height, so the
            // result can differ from the size this layout settles on. It fires on every measure
            // pass, including repeated ones.
            measureListener.onMeasured(View.MeasureSpec.getSize(widthMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    public void setOnMeasureListener(OnMeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    public interface OnMeasureListener{
        void onMeasured(int width,int height);
    }

}
