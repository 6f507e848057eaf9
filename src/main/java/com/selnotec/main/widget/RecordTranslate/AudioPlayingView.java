/*
 * Shows a playback indicator: a still icon when idle, or a looping four-frame animation while
 * playing. startPlaying builds one ValueAnimator on first use and starts it; each animator update
 * maps the animated integer to a frame index held in state, and onDraw picks the bitmap from that
 * state. stopPlaying sets state to -1, which makes the update listener ignore further ticks and
 * makes onDraw fall back to the still icon. Detaching cancels the animator, and reattaching
 * restarts it unless playback was stopped.
 */
package com.selnotec.main.widget.RecordTranslate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;

public class AudioPlayingView extends View {
    //播放图片
    private static final int[] frameIds = new int[] {
            R.drawable.play_state0,
            R.drawable.play_state1,
            R.drawable.play_state2,
            R.drawable.play_state3
    };

    //一个周期时长，毫秒
    private int cycleTime = 800;

    //播放时需要用到的组件
    private Bitmap stopBitmap, frameBitmaps[];
    private Paint paint;
    /**
     * Destination rectangle for every bitmap, sized to the still icon and offset by the left and
     * top padding; the frames are scaled into it, so on screen they share the icon's size.
     */
    private Rect bounds;
    /**
     * Created lazily by startAnimation and reused for every later play; null means playback was
     * never started, which stopPlaying and onAttachedToWindow check.
     */
    private ValueAnimator valueAnimator;

    //当前状态
    //-2 : 开始播放，尚未显示动画帧
    //-1 : 停止状态，显示播放图标
    //0 - n : 播放状态，显示播放动画
    private int state = -2;

    //构造函数
    public AudioPlayingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Bitmaps are decoded once per view and kept for its lifetime; the still icon's size
        // drives both measuring and the draw rectangle.
        stopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.play_stop);

        int count = frameIds.length;
        frameBitmaps = new Bitmap[count];
        for(int i = 0; i < count; i++) {
            frameBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), frameIds[i]);
        }

        paint = new Paint();
        bounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Content size is the still icon plus padding, e.g. a 48x48 icon with 8 padding on each
        // side gives 64x64 when wrapping.
        int minWidth = stopBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int minHeight = stopBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        int paddingX = getPaddingLeft();
        int paddingY = getPaddingTop();
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only WRAP_CONTENT is treated specially; any other width or height, including
        // MATCH_PARENT or a fixed size, takes the spec size whatever its mode.
        if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(minWidth, minHeight);
        }
        else if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(minWidth, hSize);
        }
        else if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(wSize, minHeight);
        }
        else {
            setMeasuredDimension(wSize, hSize);
        }

        // Bounds do not depend on the measured size, so a view larger than the icon draws it in
        // the top-left corner, just inside the padding.
        bounds.set(paddingX, paddingY, paddingX + stopBitmap.getWidth(), paddingY + stopBitmap.getHeight());
    }

    private void startAnimation() {
        if(valueAnimator == null) {
            // Animates from 0 to the frame count over one cycle; with four frames the value can
            // reach 4 at the very end of a cycle, which the clamp below maps to frame 3.
            valueAnimator = ValueAnimator.ofInt(0, frameIds.length);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // cycleTime is read only here, so setCycleTime changes the speed only if it is called
            // before the first startPlaying.
            valueAnimator.setDuration(cycleTime);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //已经是播放结束状态
                    if(state == -1) {
                        return;
                    }

                    int i =  (int)animation.getAnimatedValue();
                    i = Math.max(0, i);
                    i = Math.min(i, frameIds.length - 1);
                    // Redraw only when the frame index changes, not on every animator tick.
                    if(i != state) {
                        state = i;
                        postInvalidate();
                    }
                }
            });
        }

        if(!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes playback that detaching interrupted; a stopped view (state -1) stays on the
        // still icon.
        if(valueAnimator != null && state != -1 && !valueAnimator.isRunning()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(getCurrentBitmap(),null, bounds, paint);
    }

    private Bitmap getCurrentBitmap() {
        // Both -2 (started, no frame yet) and -1 (stopped) show the still icon.
        if(state < 0) {
            return stopBitmap;
        }
        return frameBitmaps[state];
    }

    //设置动画周期
    public void setCycleTime(int time) {
        cycleTime = time;
    }

    //开始播放
    public void startPlaying() {
        //开始播放，尚未显示动画帧
        state = -2;
        // If the animator is already running it keeps its phase; the next tick replaces -2 with a
        // frame index.
        startAnimation();
    }

    //停止播放
    public void stopPlaying() {
        // Nothing to stop if playback was never started; state is left unchanged.
        if(valueAnimator == null) {
            return;
        }

        //已经停止播放
        state = -1;
        // State is set before cancelling, so the listener ignores any further update and this
        // redraw shows the still icon.
        postInvalidate();

        if(valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
    }
}
