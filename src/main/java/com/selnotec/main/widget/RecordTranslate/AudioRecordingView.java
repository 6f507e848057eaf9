/*
 * Draws a recording waveform as a row of thin triangles, one per time slot, with the slot count
 * fixed from styled attributes as seconds times slots per second. startRecording runs a repeating
 * ValueAnimator; each wrap-around of its value advances currentIndex to the next slot and reports
 * it through RecordingUpdateCallback, and setDotAmplitude sets a slot's height. Within a slot the
 * current triangle grows from zero to that slot's amplitude as the animator value rises. Slots up
 * to the current index draw opaque; later slots draw semi-transparent.
 */
package com.selnotec.main.widget.RecordTranslate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.AppLogger;

public class AudioRecordingView extends View {
    private ValueAnimator animator;

    private Path upPath, downPath;
    private Paint paint;

    private Dot[] dots = null;

    /**
     * Slots per second; the animator period is 1000 / dotsPerSecond ms and the second count uses
     * it as a divisor, so it must be above zero.
     */
    private int dotsPerSecond;
    /**
     * -1 before the first tick; it equals dots.length once every slot is used, after which updates
     * are ignored.
     */
    private int currentIndex = -1;
    /**
     * Height of the current slot on the same 0 to 10 scale as amplitudes, drawn in place of that
     * slot's own amplitude.
     */
    private float progress = 0.5f;
    /**
     * Half a slot's width in pixels; it is zero until the first size change, and onDraw draws
     * nothing while it is zero.
     */
    private float barHalfWidth;

    private RecordingUpdateCallback callback;

    //语音信息
    private class Dot {
        //振幅高度，取值范围0.5-10
        float amplitude = 0.5f;
        final int index;
        /**
         * Left edge of the slot in pixels, set in onSizeChanged.
         */
        float x = 0;

        Dot(int idx) {
            index = idx;
        }

        void reset() {
            amplitude = 0.5f;
        }
    }

    public AudioRecordingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.Styleable.AudioRecordingView
                                                   , defStyleAttr,0);
        // Styleable index 1 is the duration in seconds (default 60) and index 0 the slots per
        // second (default 2), giving 120 slots by default.
        int second = array.getInt(1,60);
        dotsPerSecond = array.getInt(0, 2);
        array.recycle();

        upPath = new Path();
        downPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        dots = new Dot[second * dotsPerSecond];
        for(int i = 0; i < dots.length; i++) {
            dots[i] = new Dot(i);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = dots.length;
        // E.g. a 600 px wide view with 120 slots gives 5 px per slot, a 2.5 px half width, and
        // slot i starting at x = 5*i.
        float width = w * 1.0f / size;
        barHalfWidth = width / 2;

        AppLogger.logFatal("debugTest","AudioRecordingView,onSizeChanged, " + barHalfWidth);

        for(int i = 0; i < size; i++) {
            Dot dot = dots[i];
            dot.x = i * width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(barHalfWidth == 0) {
            return;
        }

        // Both paths are rebuilt from scratch on every draw; each slot adds one closed triangle to
        // one of them.
        upPath.reset();
        upPath.setFillType(Path.FillType.EVEN_ODD);

        downPath.reset();
        downPath.setFillType(Path.FillType.EVEN_ODD);

        for(Dot dot : dots) {
            setPath(dot);
        }

        // Past and current slots are fully opaque; future slots use alpha 100 of 255.
        paint.setAlpha(255);
        canvas.drawPath(upPath, paint);

        paint.setAlpha(100);
        canvas.drawPath(downPath, paint);
    }

    private void setPath(Dot dot) {
        Path path;
        float value;

        if(dot.index < currentIndex) {
            //当前时刻之前
            path = upPath;
            value = dot.amplitude;
        }
        else if(dot.index == currentIndex) {
            //当前时刻
            path = upPath;
            value = progress;
        }
        else {
            //当前时刻之后
            path = downPath;
            value = dot.amplitude;
        }

        //高度
        float height = value * getMeasuredHeight() / 10;

        // Height is value/10 of the view, so amplitude 10 spans the full height and 0.5 a
        // twentieth; in a 200 px view amplitude 5 gives 100 px, from y 50 to 150. The triangle
        // runs from the top at x to a point half a slot to the right near the bottom, raised by
        // height/10 capped at barHalfWidth, then back to the bottom at x.
        path.moveTo(dot.x, (getMeasuredHeight() - height) / 2);
        path.lineTo(dot.x + barHalfWidth, (getMeasuredHeight() + height) / 2
                - Math.min(height / 10, barHalfWidth));
        path.lineTo(dot.x, (getMeasuredHeight() + height) / 2);
        path.close();
    }

    //开始
    public void startRecording() {
        resetState();

        // A new animator is built for each recording; resetState has already cancelled any
        // previous one.
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // One animator cycle per slot, e.g. 500 ms with 2 slots per second.
        animator.setDuration(1000 / dotsPerSecond);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Starts above any animated value, so the first update counts as a wrap and moves
            // currentIndex from -1 to 0.
            float lastValue = 2.0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(currentIndex >= dots.length) {
                    return;
                }

                float value = (float) animation.getAnimatedValue();

                // The value dropping back means a new cycle has begun, so the next slot starts.
                if(value < lastValue) {
                    //进入下一个周期
                    currentIndex++;
                    progress = 0.5f;

                    if(callback != null) {
                        callback.onDotChanged(currentIndex);

                        // Seconds are reported at slots 0, dotsPerSecond, 2*dotsPerSecond and so
                        // on; with 2 per second, slot 4 reports second 2. When currentIndex
                        // reaches dots.length the callbacks still fire once and report the full
                        // duration, before the check below stops further work.
                        if(currentIndex % dotsPerSecond == 0) {
                            callback.onSecondChanged(currentIndex / dotsPerSecond);
                        }
                    }
                }
                lastValue = value;

                if(currentIndex >= dots.length) {
                    return;
                }

                //高度
                value = value * dots[currentIndex].amplitude;
                // The amplitude used just above may already be the one set in onDotChanged,
                // because the callback runs first; only a changed height triggers a redraw.
                if(value != progress) {
                    progress = value;
                    postInvalidate();
                }
            }
        });

        animator.start();
    }

    private void resetState() {
        if(animator != null) {
            animator.cancel();
        }

        currentIndex = -1;
        // Progress drops to 0 and amplitudes fall back to the 0.5 floor, so a restarted view
        // begins with a flat, empty waveform.
        progress = 0.0f;
        for(Dot dot : dots) {
            dot.reset();
        }
    }

    //结束
    public void stopRecording() {
        if(animator == null) {
            return;
        }

        if(animator.isRunning()) {
            animator.cancel();
        }

        // Cancelling leaves currentIndex and progress as they are, so the last drawn waveform
        // stays frozen on screen.
        postInvalidate();
    }

    //释放资源,彻底删除
    public void release() {
        if(animator != null) {
            if(animator.isRunning()) {
                animator.cancel();
            }

            // With the animator and callback dropped, stopRecording does nothing; startRecording
            // would still build a fresh animator.
            animator = null;
        }

        callback = null;
    }

    public void setRecordingUpdateCallback(RecordingUpdateCallback callback) {
        this.callback = callback;
    }

    //设置
    //index : 第几个点
    //amplitude : 振幅
    public void setDotAmplitude(int index, float amplitude) {
        // Indices past the last slot are ignored, including the extra report for index
        // dots.length.
        if(index >= dots.length) {
            return;
        }

        Dot dot = dots[index];
        //最大高度是10
        dot.amplitude = Math.min(Math.max(0.5f,amplitude), 10.0f);

        AppLogger.logFatal("debugTest","AudioRecordingView,setDot, " + index + " , "
        + dot.amplitude);
    }

    public interface RecordingUpdateCallback {
        //当前进行到第几个浪
        void onDotChanged(int dot);
        //当前进行到第几秒
        void onSecondChanged(int second);
    }
}
