/*
 * GridView that measures itself to the full height of all its rows instead of scrolling, and can
 * report touches that land outside any item.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class AdjustHeightGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        boolean onTouchBlank(int motionEvent);
    }

    private OnTouchBlankPositionListener touchBlankListener = null;

    public AdjustHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large bound lets the grid take the height of its content. The value
        // is shifted right by two because the top two bits of a measure spec carry the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * With a listener set and the view enabled, a touch on no item is still passed to GridView.
     * The listener's return value for the masked action then decides whether the event counts as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchBlankListener == null)
            return super.onTouchEvent(ev);

        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        final int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (motionPosition == INVALID_POSITION) {
            super.onTouchEvent(ev);
            return touchBlankListener.onTouchBlank(ev.getActionMasked());
        }

        return super.onTouchEvent(ev);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        touchBlankListener = listener;
    }
}
