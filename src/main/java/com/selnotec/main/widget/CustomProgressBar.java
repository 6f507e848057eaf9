/*
 * Draws one rounded bar, horizontal or vertical and centered in the view, whose filled length is a
 * fraction from 0 to 1 of barLength. updatePercent either shows a value at once or starts a 100 ms
 * linear animation of displayedPercent toward targetPercent. A value that arrives while an
 * animation runs is kept in pendingPercent, and only the latest one is animated when the current
 * animation ends. A pendingPercent of -1 means nothing is waiting, and a null animator means the
 * bar is idle.
 */
package com.selnotec.main.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.AppLogger;

/**
 * 动态变化的progressBar
 */
public class CustomProgressBar extends View {
    /**
     * hasLength is true when a fixed length was given; otherwise barLength follows the view's
     * width or height.
     */
    private boolean hasLength, horizontal;
    /**
     * displayedPercent is what onDraw paints, targetPercent is the value being animated to, and
     * pendingPercent is the queued value, with -1 meaning none.
     */
    private float displayedPercent, targetPercent, pendingPercent = -1.0f;
    private ValueAnimator animator;
    private int barLength, barThickness;
    private int barColor;
    private Paint paint;
    private RectF barRect;
    private int viewWidth,viewHeight;
    public CustomProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a =
                context.obtainStyledAttributes(attrs, AttrIds.Styleable.CustomProgressBar, defStyle, 0);

        barLength = a.getDimensionPixelSize(3, 0);
        barThickness = a.getDimensionPixelSize(2, 0);
        barColor = a.getColor(1,
                getResources().getColor(R.color.text_gray));
        // An int of 0 at index 0 (the default) means horizontal; any other value means vertical.
        horizontal = a.getInt(0, 0) == 0;
        hasLength = barLength == 0 ? false : true;
        a.recycle();

        paint = new Paint();
        paint.setColor(barColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        barRect = new RectF();
    }

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        if(!hasLength){
            // Without a fixed length the bar spans the whole axis, e.g. width 300 gives barLength
            // 300 when horizontal.
            barLength =  horizontal ? viewWidth : viewHeight;
        }
        AppLogger.logFatal("debugTest", "CustomProgressBar,onSizeChanged, " + viewWidth +" , " + viewHeight + " , " + barLength + " , " + barThickness + " , " + horizontal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero thickness nothing is drawn.
        if(barThickness == 0){
            return;
        }

        // Example: barLength 200 and displayedPercent 0.25 give a 50 px filled part.
        int progress = (int)(barLength * displayedPercent);

        int left,top,right,bottom;
        if(horizontal){
            // Subtraction binds tighter than the shift, so this is (viewWidth - barLength) / 2;
            // width 300 with length 200 starts the bar at 50.
            left =viewWidth - barLength >> 1;
            top = viewHeight - barThickness >> 1;
            right = left + progress;
            bottom = top + barThickness;
        }else{
            left = viewWidth - barThickness >> 1;
            top = viewHeight - barLength >> 1;
            right = left + barThickness;
            bottom = top + progress;
        }
        barRect.set(left, top, right, bottom);
        // A corner radius of half the thickness gives the bar round ends.
        canvas.drawRoundRect(barRect, barThickness >> 1, barThickness >> 1, paint);
    }

    public void setBarColor(int color){
        barColor = color;
        paint.setColor(color);
        invalidate();
    }

    public void resetPercent(){
        AppLogger.logFatal("debugTest", "CustomProgressBar,resetPercent, " );
        pendingPercent = -1.0f;
        if(animator != null){
            // pendingPercent is already -1 before the cancel, so the end callback that the cancel
            // fires chains nothing.
            animator.cancel();
            animator = null;
        }
        targetPercent = 0;
        pendingPercent = -1.0f;
        displayedPercent = targetPercent;
        invalidate();
    }

    public void setPercent(float progress){
        updatePercent(progress,true,true);
    }

    public void updatePercent(float progress, boolean needAnimation, boolean checkEqual){
        progress = clampPercent(progress);
        AppLogger.logFatal("debugTest", "CustomProgressBar,setPercent, " + targetPercent + " , " + progress + " , " + progress   + " , " + needAnimation + " , " + checkEqual) ;
        // Only when checkEqual is false is an unchanged value ignored; setPercent passes true,
        // which also makes the animation start from 0.
        if(!checkEqual && progress == targetPercent){
            pendingPercent = -1.0f;
            AppLogger.logFatal("debugTest", "CustomProgressBar,setPercent, 1");
            return;
        }

        // Setting without animation cancels any running animation, with pending cleared first so
        // the end callback does not chain.
        if(!needAnimation){
            pendingPercent = -1.0f;
            if(animator != null){
                animator.cancel();
            }
            targetPercent = progress;
            displayedPercent = targetPercent;
            invalidate();
            return;
        }

        // While an animation runs or a value waits, only the newest value is kept; earlier pending
        // values are overwritten.
        if(animator != null || pendingPercent != -1.0f){
            pendingPercent = progress;
        }else{
            animateToPercent(progress,checkEqual,false);
        }
    }

    private void animateToPercent(float progress, boolean fromZero, boolean resetPending){
        // fromZero restarts the bar from 0; otherwise it continues from the previous target and
        // does nothing when the value is unchanged.
        if(!fromZero && progress == targetPercent){
            pendingPercent = -1.0f;
        }else{
            // Example: target 0.4 with new progress 0.7 and fromZero false animates from 0.4 to
            // 0.7.
            displayedPercent = fromZero ? 0.0f : targetPercent;
            targetPercent = progress;
            if(resetPending){
                pendingPercent = -1.0f;
            }
            animator = ValueAnimator.ofFloat(displayedPercent, progress);
            animator.setDuration(100);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    displayedPercent = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Cleared before chaining so the next call can assign a new animator and
                    // updatePercent sees the bar as idle.
                    animator = null;
                    if(pendingPercent != -1.0f){
                        // The chained call continues from the old target and clears pendingPercent
                        // once it starts.
                        animateToPercent(pendingPercent,false,true);
                    }
                }
            });
            animator.start();
        }
    }

    private float clampPercent(float percent){
        // Example: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        return Math.min(Math.max(0.0f,percent),1.0f);
    }
}
