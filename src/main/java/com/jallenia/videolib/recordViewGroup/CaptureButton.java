/*
 * Draws a round capture button and turns a touch into either a photo or a timed recording,
 * reported to a CaptureLayout.CaptureListener. The parent passes touches to handleTouchEvent. A
 * press posts StartRecordRunnable after longPressTime, and a release before then reports
 * onTakePicture. When the runnable fires, state becomes 2 and animateCircle grows both circles. If
 * the 100 ms animation ends still in state 2, onRecordBegin is called and a Timer ticks every 48
 * ms into timerHandler, which advances the progress arc until release, cancelRecord or maxDuration
 * ends it through recordEnd.
 */
package com.jallenia.videolib.recordViewGroup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jallenia.videolib.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CaptureButton extends View {

    private CaptureLayout.CaptureListener captureListener;

    private int size = 0;
    private float innerRadius = 0.0F;
    private float outerRadius = 0.0F;
    private float radius = 0.0F;
    private float strokeWidth = 0.0F;
    private int padding = 0;
    /**
     * Delay in ms between an accepted press and the switch to recording; the second argument of
     * setProgressConfig replaces it.
     */
    private int longPressTime = 500;
    /**
     * Recording limit in ms; each timer tick compares it with elapsedTicks times the 48 ms period.
     */
    private int maxDuration = 10000;
    /**
     * Count of 48 ms timer ticks handled in the current recording; stopTimers resets it to 0.
     */
    private int elapsedTicks = 0;
    /**
     * Degrees of the progress arc, growing from 0 towards 360 as maxDuration is reached.
     */
    private float sweepAngle = 0.0F;
    /** 初始状态：0；长按状态：1；录制状态：2 */
    private int state = 0;
    private float centerX = 0.0F;
    private float centerY = 0.0F;
    private Handler timerHandler = null;

    private Paint paint = null;
    private Timer recordTimer;
    private TimerTask recordTimerTask;

    public CaptureButton(Context context, int size) {
        super(context);
        this.size = size;
        // With size 100 this gives radius 50, outer 50, inner 35 (after the 0.7 factor), stroke 10
        // and padding 20, and the center sits at 70 in a 140 px square view.
        this.radius = this.size / 2.0F;
        this.innerRadius = this.radius;
        this.outerRadius = this.innerRadius;

        final float RATIO_OUTER_RADIUS = 0.7F;

        this.innerRadius *= RATIO_OUTER_RADIUS;
        this.strokeWidth = this.size / 10.0F;
        this.padding = this.size / 5;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.longPressRunnable = new StartRecordRunnable();
        this.state = 0;
        this.centerX = (this.size + this.padding * 2.0F) / 2.0F;
        this.centerY = (this.size + this.padding * 2.0F) / 2.0F;
        // The padded square is inset by half the stroke so the whole stroke stays inside the view;
        // with size 100 it spans 5 to 135, a 65 px radius whose stroke covers 60 to 70.
        this.arcBounds = new RectF(this.centerX - this.radius - this.padding + this.strokeWidth / 2.0F,
                this.centerY - this.radius - this.padding + this.strokeWidth / 2.0F, this.centerX
                + this.radius + this.padding - this.strokeWidth / 2.0F, this.centerY + this.radius
                + this.padding - this.strokeWidth / 2.0F);
        // Handler(Callback) binds to the constructing thread's looper, so ticks sent from the
        // Timer's own thread are handled there, where the fields change and invalidate is called.
        this.timerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // With maxDuration 10000, 209 ticks give 10032 ms, so the message after the 209th
                // increment ends the recording.
                if (CaptureButton.this.elapsedTicks * 48 >= CaptureButton.this.maxDuration) {
                    if (CaptureButton.this.isEnabled()) {
                        if (CaptureButton.this.state == 2) {
                            // Reports a timeout; recordEnd also stops the timer and starts the
                            // shrink animation.
                            CaptureButton.this.recordEnd(true);
                        }
                    } else {
                        // A disabled button only stops the timer and clears progress, without
                        // notifying the listener.
                        CaptureButton.this.stopTimers();
                        CaptureButton.this.sweepAngle = 0.0F;
                    }
                    // This runs right after recordEnd, so when the 100 ms shrink animation ends
                    // its listener sees state 0 and starts no new timer.
                    CaptureButton.this.state = 0;
                } else if (CaptureButton.this.state == 2) {
                    // Example: after 104 ticks with maxDuration 10000, 4992 / 10000 * 360 gives
                    // about 179.7 degrees, roughly half the circle.
                    CaptureButton.this.sweepAngle = CaptureButton.this.elapsedTicks * 48.0F
                            / CaptureButton.this.maxDuration * 360.0F;
                    CaptureButton.this.elapsedTicks++;
                    CaptureButton.this.invalidate();
                }
                return true;
            }
        });
    }

    public void setProgressConfig(int maxDuration, int duration) {
        // maxDuration is read on every timer tick and longPressTime at the next press; neither
        // value is checked.
        this.maxDuration = maxDuration;
        this.longPressTime = duration;
    }

    /**
     * 测量控件尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs: the view is always size plus padding on both sides,
        // e.g. 140 px for size 100, leaving room for the circles to grow by padding.
        this.setMeasuredDimension(this.size + this.padding * 2, this.size + this.padding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-2130706433);
        // The outer disc is drawn first so the inner disc paints over it.
        canvas.drawCircle(this.centerX, this.centerY, this.outerRadius, this.paint);
        this.paint.setColor(-1);
        canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, this.paint);
        if (this.state == 2) {
            this.paint.setAntiAlias(true);
            this.paint.setColor(-16736001);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(this.arcBounds, -90.0F, this.sweepAngle, false, this.paint);
        }
    }

    private StartRecordRunnable longPressRunnable;
    private RectF arcBounds;

    /**
     * 上层触点事件回调
     */
    public boolean handleTouchEvent(int action, float x, float y) {
        // x and y are compared with getLeft/getRight/getTop/getBottom, so they must be in the
        // parent's coordinate space, not this view's.
        boolean inside = this.isTouchInside(x, y);
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the button while idle arms the long press; a further DOWN
                // while armed or recording is ignored.
                if (this.state == 0 && inside) {
                    this.state = 1;
                    this.postDelayed(this.longPressRunnable, this.longPressTime);
                }
                break;
            case MotionEvent.ACTION_CANCEL: {
                LogUtil.logInfo("SHORT_VIDEO", "CaptureButton(handleTouchEvent)ACTION_CANCEL");
            }
            break;
            case MotionEvent.ACTION_UP: {
                // UP is always consumed, and any non-idle state is handled even when the release
                // is outside the button.
                if (this.state != 0)
                    this.handleTouchUp();
                return true;
            }
        }
        // DOWN, CANCEL and other actions such as MOVE report whether the point is inside; CANCEL
        // changes no state.
        return inside;
    }

    private boolean isTouchInside(float x, float y) {
        // Left and top edges count as inside, right and bottom do not; an invisible button never
        // reports a hit.
        if (x < getLeft() || x >= getRight() || y < getTop() || y >= getBottom()) {
            /* Outside region */
            return false;
        } else {
            return getVisibility() == VISIBLE;  /* Inside region */
        }
    }

    private void handleTouchUp() {
        // Removing the pending runnable first stops a release made before longPressTime from later
        // switching to recording.
        this.removeCallbacks(this.longPressRunnable);
        LogUtil.logInfo("SHORT_VIDEO", "CaptureButton(onTouchEvent) : mState=" + this.state);
        switch(this.state) {
            // Released before the long-press delay: reported as onTakePicture; nothing was recorded.
            case 1: {
                this.state = 0;
                if(this.captureListener != null)
                    this.captureListener.onTakePicture();
            }
            break;
            /* 录制中松手 */
            case 2: {
                // State is cleared before recordEnd so the shrink animation's end listener does
                // not restart the timer.
                this.state = 0;
                this.stopTimers();
                this.recordEnd(false);
            }
            break;
            default:
                break;
        }
    }

    public void cancelRecord() {
        LogUtil.logInfo("SHORT_VIDEO", "CaptureButton cancelRecord ");
        // The earlier state decides whether the circles were grown and must shrink back.
        int previousState = this.state;
        this.state = 0;
        this.removeCallbacks(this.longPressRunnable);
        this.stopTimers();
        this.sweepAngle = 0.0F;
        this.invalidate();
        if (previousState == 2) {
            // Outer shrinks to radius and inner to 70% of radius, the sizes set in the
            // constructor.
            this.animateCircle(this.outerRadius, this.radius, this.innerRadius, this.radius * (0.7F));
        }
    }

    private void stopTimers() {
        if(this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer = null;
        }

        if(this.recordTimerTask != null) {
            this.recordTimerTask.cancel();
            this.recordTimerTask = null;
        }

        // Resetting here lets the next recording's progress start from zero.
        this.elapsedTicks = 0;
    }

    private void recordEnd(boolean timeout) {
        LogUtil.logInfo("SHORT_VIDEO", "CaptureButton(recordEnd) : finish=" + timeout);
        if(this.captureListener != null)
            this.captureListener.onRecordStop(timeout);
        this.stopTimers();
        this.sweepAngle = 0.0F;
        this.elapsedTicks = 0;
        this.invalidate();
        // Animates from the current grown radii back to the constructor's sizes over 100 ms.
        this.animateCircle(this.outerRadius, this.radius, this.innerRadius, this.radius * (0.7F));
    }

    /**
     * Runs both radius animations for 100 ms, each invalidating on every frame; only the outer
     * animator's end decides whether recording starts.
     */
    private void animateCircle(float outerOrigin, float outerTarget, float innerOrigin, float innerTarget) {
        ValueAnimator innerAnimator = ValueAnimator.ofFloat(new float[]{innerOrigin, innerTarget});
        ValueAnimator outerAnimator = ValueAnimator.ofFloat(new float[]{outerOrigin, outerTarget});
        outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                CaptureButton.this.outerRadius = ((Float)animation.getAnimatedValue()).floatValue();
                CaptureButton.this.invalidate();
            }
        });
        outerAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Recording starts only if state is still 2 when growth finishes; a release or
                // cancel within those 100 ms resets state to 0 and skips the timer, and the shrink
                // animations find state 0 as well.
                if (CaptureButton.this.state == 2) {
                    if (CaptureButton.this.captureListener != null) {
                        CaptureButton.this.captureListener.onRecordBegin();
                    }

                    CaptureButton.this.recordTimer = new Timer();
                    CaptureButton.this.recordTimerTask = new TimerTask() {
                        public void run() {
                            CaptureButton.this.timerHandler.sendEmptyMessage(0);
                        }
                    };
                    // The first tick fires at once, then every 48 ms, matching the 48 used in
                    // timerHandler's limit and angle maths.
                    CaptureButton.this.recordTimer.schedule(CaptureButton.this.recordTimerTask, 0L, 48L);
                }
            }
        });
        innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                CaptureButton.this.innerRadius = ((Float)animation.getAnimatedValue()).floatValue();
                CaptureButton.this.invalidate();
            }
        });

        outerAnimator.setDuration(100L);
        innerAnimator.setDuration(100L);
        outerAnimator.start();
        innerAnimator.start();
    }

    /**
     * Fires longPressTime after an accepted press unless handleTouchUp or cancelRecord removes it
     * first.
     */
    private class StartRecordRunnable implements Runnable {
        @Override
        public void run() {
            CaptureButton.this.state = 2;
            float outerOrigin = CaptureButton.this.outerRadius;
            // With size 100, outer grows 50 to 70 and inner 35 to 60, so the outer disc fills the
            // view and the inner disc meets the inner edge of the arc's stroke.
            float outerTarget = CaptureButton.this.outerRadius + CaptureButton.this.padding * 1.0F;
            float innerOrigin = CaptureButton.this.innerRadius;
            float innerTarget = CaptureButton.this.innerRadius + CaptureButton.this.padding * 1.0F + CaptureButton.this.strokeWidth / 2.0F;
            CaptureButton.this.animateCircle(outerOrigin, outerTarget, innerOrigin, innerTarget);
        }
    }

    public void setCaptureListener(CaptureLayout.CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void release() {
        // The listener is dropped here, so no later path can call it, since every call site checks
        // it for null.
        this.arcBounds = null;
        this.captureListener = null;
        this.longPressRunnable = null;
    }
}
