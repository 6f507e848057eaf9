/*
 * Stand-in for the ExpandableListView that the app's modified copy of Android-PullToRefresh
 * carried (see PullToRefreshBase): its drawing can be held back while the list content and
 * position are replaced.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CCExpListView extends ExpandableListView {
    private boolean drawDisabled;

    public CCExpListView(Context context) {
        super(context);
    }

    public CCExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops drawing the rows until setEnableDraw, so a half-updated list is never shown. */
    public void setDisableDraw() {
        drawDisabled = true;
    }

    /** Draws again, starting with the current content. */
    public void setEnableDraw() {
        drawDisabled = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!drawDisabled) {
            super.dispatchDraw(canvas);
        }
    }

    /** Drops the listeners set on the list, so a released screen is no longer held by it. */
    public void releaseAllResource() {
        drawDisabled = false;
        setOnScrollListener(null);
        setOnItemLongClickListener(null);
        setOnGroupClickListener(null);
        setOnChildClickListener(null);
    }
}
