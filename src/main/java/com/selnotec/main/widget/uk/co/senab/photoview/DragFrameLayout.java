package com.selnotec.main.widget.uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Drag down to dismiss: a vertical downward drag that starts on a drag target (as the listener
 * decides) moves the content, shrinking it when drag scale is on. Let go past a quarter of the
 * height and the listener hears onDragFinish; otherwise the content springs back (onDragCancel).
 */
public class DragFrameLayout extends FrameLayout {

    public interface DragListener {
        boolean isDragTarget(View touchView);

        void onDragFinish();

        default void onDragStart() {
        }

        default void onDragCancel() {
        }
    }

    private DragListener listener;
    private boolean dragScale;
    private boolean dragging;
    private float downX;
    private float downY;
    private final int touchSlop;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public void setDragScale(boolean dragScale) {
        this.dragScale = dragScale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (listener != null && ev.getPointerCount() == 1 && dy > touchSlop
                        && dy > 2 * Math.abs(ev.getX() - downX) && listener.isDragTarget(findTarget(downX, downY))) {
                    dragging = true;
                    listener.onDragStart();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private View findTarget(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !onInterceptTouchEvent(ev))) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        float dy = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float scale = dragScale ? Math.max(0.5f, 1 - dy / Math.max(1, getHeight())) : 1f;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setTranslationX(ev.getX() - downX);
                    child.setTranslationY(dy);
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > getHeight() / 4f) {
                    listener.onDragFinish();
                } else {
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(150);
                    }
                    listener.onDragCancel();
                }
                return true;
            default:
                return true;
        }
    }
}
