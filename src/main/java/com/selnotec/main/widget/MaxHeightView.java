/*
 * Caps its own height when measured. The constructor computes maxHeight once from three
 * attributes: a pixel maximum (index 0), a screen fraction (index 1), and a flag (index 2, default
 * true) that decides whether the larger or the smaller of the two wins. onMeasure then lowers any
 * incoming height above that cap while keeping the measure mode.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selnotec.iminc.AttrIds;

/**
 * 拥有添加maxHeight属性的FrameLayout,可以对传入的控件设置MaxHeight属性
 * 可以根据百分比以及提供的maxHeight与自定义boolean值来确定最终的高度
 */
public class MaxHeightView extends FrameLayout {

    private int maxHeight = 0;

    public MaxHeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.MaxHeightView);
        maxHeight = ta.getDimensionPixelSize(0, 0);
        float percent = ta.getFloat(1, 0);
        boolean percentLarger = ta.getBoolean(2, true);
        int heightPercent = 0;
        int screenHeight = getScreenHeight(getContext());

        // The pixel value is clamped to the screen height first.
        if (maxHeight > screenHeight) {
            maxHeight = screenHeight;
        }

        // Fractions outside (0, 1] leave heightPercent at 0, meaning no percentage limit; on a
        // 2000 px screen, 0.6 gives 1200.
        if (0 < percent && percent < 1) {
            heightPercent = (int) (percent * screenHeight);
        } else if (percent == 1) {
            heightPercent = screenHeight;
        }

        // With percentLarger, a 800 px maximum and a 1200 px percentage give 1200; otherwise they
        // give 800, and a zero percentage never lowers the pixel value.
        if (percentLarger) {
            if (maxHeight < heightPercent) {
                maxHeight = heightPercent;
            }
        } else {
            if (heightPercent > 0 && maxHeight > heightPercent) {
                maxHeight = heightPercent;
            }
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A cap of 0, when neither attribute is set, disables the limit.
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // All three modes are handled, so any size above the cap is cut; for example, EXACTLY
            // 1500 with a cap of 1200 becomes EXACTLY 1200.
            if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (height > maxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reads the default display's full pixel height once, at construction, so the cap does not
     * follow later display changes.
     */
    private int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
