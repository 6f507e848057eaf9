/*
 * RelativeLayout that infers from its own height changes whether the soft keyboard is shown, and
 * reports these changes to a listener. On each size change the status bar height is added to the
 * new height. A change larger than a quarter of the screen height flips softInputShown. The
 * listener gets the flag and the height delta whenever the delta exceeds the status bar height.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selnotec.main.misc.AppLogger;

/**
 * @ClassName: CCResizeLayout
 * @Description: 根据屏幕高度确认是否弹出软键盘
 */

public class CCResizeLayout extends RelativeLayout {
    // 回调
    private OnValueChangedListener callBack = null;
    // 软键盘弹出还是收起
    private boolean softInputShown = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return void
     * @Title: setCCResizeLayoutCallBack
     * @Description: 设置回调
     */
    public void setCCResizeLayoutCallBack(OnValueChangedListener callBack) {
        this.callBack = callBack;
    }

    public boolean isSoftInputShown() {
        return softInputShown;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 获取状态栏的高度
        int statusHeight = 0;
        // getIdentifier returns 0 when the dimension is absent, which leaves the status bar height
        // at zero.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        AppLogger.logError("CCResizeLayout, onSizeChanged " + w + " " + h + " " + oldw + " " + oldh + ",statusHeight= , " + statusHeight);

        h = h + statusHeight;

        // 获取屏幕的高度
        final int disMetricsScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // 比较差值
        final int softInputThreshold = (int) (disMetricsScreenHeight * .25f);

        // On the first layout oldh is 0, so a view taller than the threshold counts as keyboard
        // hidden.
        if (h > oldh && (h - oldh) > softInputThreshold) {
            AppLogger.logInfo("CCResizeLayout, softInputHide");
            softInputShown = false;
        }
        // Example: a 1920px screen gives a 480px threshold. A new height of 1000 plus a 60px
        // status bar is 1060, and 1800 - 1060 = 740, so the keyboard counts as shown.
        if (h < oldh && (oldh - h) > softInputThreshold) {
            AppLogger.logInfo("CCResizeLayout, softInputShow");
            softInputShown = true;
        }

        if (callBack != null) {
            // Positive when the view shrank. The listener is called even when the flag did not
            // change; in the example above, 740 exceeds 60 and reports (true, 740).
            int deltaY = oldh - h;
            AppLogger.logError("CCResizeLayout," + "onSizeChanged deltaY " + deltaY);
            if (Math.abs(deltaY) > statusHeight) {
                callBack.onValueChanged(softInputShown, deltaY);
            }
        }
    }
}
