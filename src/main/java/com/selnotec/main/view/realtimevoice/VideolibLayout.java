/*
 * Shows a remote video view and a local camera view in one container, one filling it and the other
 * as a small draggable inset that starts in the top-right corner. Construction inflates the
 * layout, sizes the inset and marks the camera view as the inset; insetView then tracks which of
 * the two views is the inset. Dragging the inset moves it within the screen bounds, and tapping it
 * swaps the two views' roles. Tapping the full view only reports to the callback. Visibility
 * changes are posted to the view's message queue and may swap the views first.
 */
package com.selnotec.main.view.realtimevoice;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

public class VideolibLayout extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * Receives taps on the view that is currently full-size or inset; for the inset, this happens
     * after the swap.
     */
    public interface VideolibCallback {
        void onMainViewClick();
        void onInsetViewClick();
    }

    private VideolibCallback callBack;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set only once a move passes the 5-pixel threshold; onTouch returns it, so a finished drag
     * consumes the event and no click fires.
     */
    private boolean isDragging = false;
    private float lastRawX = 0;
    private float lastRawY = 0;
    /**
     * Inset size in dp; setupInsetView recomputes the width from the height.
     */
    private float insetWidth = 90;
    private float insetHeight = 120;
    private GLSurfaceView remoteView;
    private SurfaceView cameraView;
    /**
     * The view that is currently the inset; it starts as the camera view and each swap updates it.
     */
    private SurfaceView insetView;
    /**
     * Shared by whichever view is the inset, so the inset keeps the same size across swaps.
     */
    private RelativeLayout.LayoutParams insetLayoutParams;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private RelativeLayout container;

    public VideolibLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.videolib_layout, this);
        remoteView = (GLSurfaceView) findViewById(R.id.remoteView);
        cameraView = (SurfaceView) findViewById(R.id.cameraView);
        container = (RelativeLayout) findViewById(R.id.layoutContainer);
        // The camera view starts as the inset, so its surface is ordered above the remote one.
        cameraView.setZOrderMediaOverlay(true);
        remoteView.setOnTouchListener(this);
        cameraView.setOnTouchListener(this);
        remoteView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        setupInsetView();
    }

    private void setupInsetView() {
        // 1. 获得屏幕的尺寸
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // 2. 设置浮动View的大小
        insetWidth = (float) Math.floor(insetHeight * screenWidth / screenHeight);
        int viewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, insetWidth, metrics);
        int viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, insetHeight, metrics);
        insetLayoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        cameraView.setLayoutParams(insetLayoutParams);
        fullLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 3. 设置浮动View在屏幕右上角
        cameraView.setX(screenWidth - insetLayoutParams.width - 10);
        cameraView.setY(10);
        insetView = cameraView;
    }

    public void setCallBack(VideolibCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 隐藏或显示远端Video
     * @param isShow 是否显示
     */
    public void setRemoteVisible(boolean isShow) {
        // The camera view stays visible; if it is currently the inset, the views swap first so the
        // remote view becomes the inset.
        updateVisibility(cameraView, true, isShow);
    }

    /**
     * 隐藏或显示本地Video
     * @param isShow 是否显示
     */
    public void setCameraVisible(boolean isShow) {
        // The remote view stays visible; if it is currently the inset, the views swap first so the
        // camera view becomes the inset.
        updateVisibility(remoteView, isShow, true);
    }

    public GLSurfaceView getRemoteView() {
        return this.remoteView;
    }

    public SurfaceView getCameraView() {
        return this.cameraView;
    }

    private void swapViews() {
        SurfaceView mainView;
        SurfaceView localView;
        // The current inset becomes the full view, and the other view takes the inset's position.
        if (insetView == remoteView) {
            mainView = remoteView;
            localView = cameraView;
        } else {
            mainView = cameraView;
            localView = remoteView;
        }
        float x = mainView.getX();
        float y = mainView.getY();
        // Both views are detached before their z-order flags and params change. They are re-added
        // with the main view first, so the inset is added last and sits above it.
        container.removeAllViews();
        mainView.setX(0);
        mainView.setY(0);
        mainView.setZOrderMediaOverlay(false);
        mainView.setLayoutParams(fullLayoutParams);
        localView.setX(x);
        localView.setY(y);
        localView.setZOrderMediaOverlay(true);
        localView.setLayoutParams(insetLayoutParams);
        container.addView(mainView);
        container.addView(localView);
        insetView = localView;
    }

    private void updateVisibility(SurfaceView view, boolean isShowLocal, boolean isShowRemote) {
        // Posted so callers on any thread can use it; the swap and the visibility change run later
        // on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (view == insetView) {
                    swapViews();
                }
                AppLogger.logInfo("VIDEO_CALL", "VideolibLayout(run) : cameraVisible=" + isShowLocal);
                cameraView.setVisibility(isShowLocal ? VISIBLE : GONE);
                remoteView.setVisibility(isShowRemote ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the inset can be dragged; touches on the full view return false, so its click still
        // fires.
        if (v == insetView) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    isDragging = false;
                } break;
                case MotionEvent.ACTION_MOVE: {
                    // Delta is last minus current, so it is subtracted from the position. Moving
                    // from (500,300) to (503,304) gives (-3,-4), a distance of exactly 5, which
                    // does not pass the threshold. The last position then stays unchanged, so
                    // small moves add up.
                    final float deltaX = lastRawX - event.getRawX();
                    final float deltaY = lastRawY - event.getRawY();
                    double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
                    if (distance > 5) {
                        float yDest = v.getY() - deltaY;
                        float xDest = v.getX() - deltaX;
                        // Clamp so the inset stays fully within the screen size read at setup.
                        if (yDest < 0) {
                            yDest = 0;
                        } else if (yDest > screenHeight - v.getHeight()) {
                            yDest = screenHeight - v.getHeight();
                        }
                        if (xDest < 0) {
                            xDest = 0;
                        } else if (xDest > screenWidth - v.getWidth()) {
                            xDest = screenWidth - v.getWidth();
                        }
                        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(v, "y", v.getY(), yDest);
                        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(v, "x", v.getX(), xDest);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(xAnimator, yAnimator);
                        // Zero duration moves the view at once.
                        animatorSet.setDuration(0);
                        animatorSet.start();
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        isDragging = true;
                    }
                } break;
                default: {}
            }
        } else {
            isDragging = false;
        }
        // Returning true after a drag consumes the rest of the gesture, including the up event, so
        // no click follows.
        return isDragging;
    }

    @Override
    public void onClick(View view) {
        // The swap happens before the callback, so the callback sees the new arrangement.
        if (view == insetView) {
            swapViews();
            if (callBack != null) {
                callBack.onInsetViewClick();
            }
        } else {
            if (callBack != null) {
                callBack.onMainViewClick();
            }
        }
    }
}
