/*
 * Stand-in for Android-PullToRefresh's base view (com.handmark.pulltorefresh.library; served only
 * as an apklib, and the app used a modified copy with members that the apklib lacks). Wraps a
 * scrolling view; pulling it past its start (or end) edge shows a loading layout, and releasing
 * it far enough starts a refresh. Only the members that the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edge may be pulled. */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END }

    /** Where a pull stands. */
    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final LoadingLayoutProxy proxy;
    private final int loadingHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode pullDirection = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private float friction = 2.0f;
    private boolean enableRefreshListener;
    private boolean dragging;
    private float initialY;
    private OnRefreshListener<T> refreshListener;
    private OnPullEventListener<T> pullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        proxy = new LoadingLayoutProxy(headerLayout, footerLayout);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // The loading layouts sit just outside the visible area until a pull scrolls them in.
        setPadding(0, -loadingHeight, 0, -loadingHeight);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first content at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last content at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Indicator arrows are not drawn by this stand-in, shown or not. */
    public void setShowIndicator(boolean showIndicator) {
    }

    /** Pulls start only from a touch drag at the edge here; over-scrolling never starts one. */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    /** The finger moves this many times as far as the content (the default is 2). */
    public void setFrictionValue(float friction) {
        this.friction = friction > 0 ? friction : 1.0f;
    }

    /**
     * While enabled, a pull released far enough stays open as a refresh and calls the refresh
     * listener until onRefreshComplete(); otherwise it springs back, and only the pull events
     * tell of it.
     */
    public void setEnableRefreshListener(boolean enable) {
        enableRefreshListener = enable;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Ends a refresh: the loading layout scrolls out again. */
    public void onRefreshComplete() {
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    private boolean isReadyForPull(Mode direction) {
        return mode == direction && (direction == Mode.PULL_FROM_START ? isReadyForPullStart() : isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dy > touchSlop && isReadyForPull(Mode.PULL_FROM_START)) {
                    pullDirection = Mode.PULL_FROM_START;
                    dragging = true;
                } else if (dy < -touchSlop && isReadyForPull(Mode.PULL_FROM_END)) {
                    pullDirection = Mode.PULL_FROM_END;
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = (event.getY() - initialY) / friction;
                int distance = pullDirection == Mode.PULL_FROM_START
                        ? (int) Math.min(Math.max(pulled, 0), loadingHeight * 2)
                        : (int) Math.min(Math.max(-pulled, 0), loadingHeight * 2);
                scrollTo(0, pullDirection == Mode.PULL_FROM_START ? -distance : distance);
                setState(distance >= loadingHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setState(state == State.RELEASE_TO_REFRESH && enableRefreshListener ? State.REFRESHING : State.RESET);
                return true;
            default:
                return true;
        }
    }

    private void setState(State newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        LoadingLayout layout = pullDirection == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        layout.showState(newState);
        if (newState == State.RESET) {
            scrollTo(0, 0);
        } else if (newState == State.REFRESHING) {
            scrollTo(0, pullDirection == Mode.PULL_FROM_START ? -loadingHeight : loadingHeight);
        }
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, newState, pullDirection);
        }
        if (newState == State.REFRESHING && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}
