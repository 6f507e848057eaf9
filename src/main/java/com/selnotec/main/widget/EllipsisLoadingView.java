/*
 * Draws a rounded background with dotCount dots spaced evenly across the width and highlights one
 * dot at a time in activeColor. An endlessly repeating 1.5 s ValueAnimator moves the highlight
 * from 1 to dotCount. The animation starts once the view has a size or becomes visible, and stops
 * when the view is hidden or detached. A null animator means idle, which keeps startAnimation from
 * creating a second animator.
 */
package com.selnotec.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.ScreenInfo;

public class EllipsisLoadingView extends View {
    /**
     * 1-based index of the highlighted dot; 0 before the first update, so no dot is highlighted at
     * first.
     */
    private int activeDot;
    private int dotRadius, inactiveColor, activeColor, dotCount;
    private float cornerRadius, dotSpacing, centerY;
    private RectF backgroundRect;
    private Paint paint;
    private ValueAnimator animator;


    public EllipsisLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsisLoadingView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a =
                context.obtainStyledAttributes(attrs, AttrIds.Styleable.EllipsisLoadingView, defStyle, 0);
        inactiveColor = a.getColor(2,
                getResources().getColor(R.color.text_gray));
        activeColor = a.getColor(3,
                getResources().getColor(R.color.white));
        dotRadius = a.getDimensionPixelSize(0,
                getResources().getDimensionPixelSize(R.dimen.conf_loading_radius));
        // Defaults to 3 dots.
        dotCount = a.getInt(1,3);

        paint = new Paint();
        paint.setAntiAlias(true);
        backgroundRect = new RectF();
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundRect.set(0,0,w,h);
        // Five percent of the width is converted from dp to pixels and used as the background's
        // corner radius.
        cornerRadius = ScreenInfo.dpToPx(w * 5.0f / 100, getContext());
        // The division is done in ints before the result becomes a float; width 200 with 3 dots
        // gives spacing 50, so the dots sit at x = 50, 100 and 150.
        dotSpacing = w / (dotCount + 1);
        centerY = h >> 1;
        // The first size is the earliest point at which drawing can work; a second call while the
        // animator is running does nothing.
        startAnimation();
    }

    private void startAnimation() {
        if (dotCount < 1 || (animator != null)) {
            return;
        }

        // The range ends one past dotCount so the last dot gets its own step; the listener clamps
        // values back into 1 to dotCount.
        animator = ValueAnimator.ofInt(1, dotCount + 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = Math.max(1,
                        Math.min((Integer) animation.getAnimatedValue(), dotCount));
                // Redraws only when the highlighted dot changes; postInvalidate also works off the
                // UI thread.
                if (index != activeDot) {
                    activeDot = index;
                    postInvalidate();
                }
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator == null) {
            return;
        }

        if (animator.isRunning()) {
            animator.cancel();
        }
        // Listeners are removed so the discarded animator can no longer touch this view.
        animator.removeAllUpdateListeners();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onSizeChanged has set the spacing and center.
        if(dotSpacing == 0 || centerY == 0){
            return;
        }
        paint.setColor(getResources().getColor(R.color.loading_background));
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        for (int i = 1; i <= dotCount; i++) {
            paint.setColor(activeDot == i ? activeColor : inactiveColor);
            // Dot i is centered at x = dotSpacing * i on the vertical middle.
            canvas.drawCircle(dotSpacing * i,centerY, dotRadius, paint);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Becoming visible starts the animation, or leaves it alone if one is already running.
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A zero width means onSizeChanged has not run yet, and it will start the animation
        // itself.
        if (getVisibility() == View.VISIBLE && getWidth() > 0) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animator so it does not keep running after the view leaves the
        // window.
        stopAnimation();
    }
}
