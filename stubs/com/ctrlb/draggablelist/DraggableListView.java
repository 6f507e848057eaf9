/*
 * Stand-in for the draggable list library (com.ctrlb.draggablelist; not served).
 * A ListView whose rows can be dragged to another place: a long press on a row (or a touch on its
 * drag handle) lifts it, a tinted copy follows the finger, and the adapter hears where it is
 * moved and when it is dropped.
 */
package com.ctrlb.draggablelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DraggableListView extends ListView {
    private DraggableListAdapter dragAdapter;
    private boolean dragEnabled;
    private final Paint hoverPaint = new Paint();
    private int hoverColor = 0;
    private int hoverAlpha = 255;
    private Bitmap hoverBitmap;
    private int hoverTop;
    private int touchOffset;
    private int lastY;

    public DraggableListView(Context context) {
        super(context);
        init();
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(position, lastY);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        dragAdapter = adapter instanceof DraggableListAdapter ? (DraggableListAdapter) adapter : null;
    }

    /** Background of the lifted row. */
    public void setHoverColor(int color) {
        hoverColor = color;
    }

    /** Opacity of the lifted row, 0 to 1. */
    public void setHoverAlpha(float alpha) {
        hoverAlpha = (int) (Math.max(0f, Math.min(1f, alpha)) * 255);
    }

    /** Allows or forbids dragging. */
    public void setDragStatus(boolean enabled) {
        dragEnabled = enabled;
    }

    private boolean startDrag(int position, int y) {
        if (!dragEnabled || dragAdapter == null || hoverBitmap != null || position >= dragAdapter.getCount()
                || !dragAdapter.isDraggable(position) || dragAdapter.isDragDisabled()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        hoverBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(hoverBitmap));
        hoverTop = row.getTop();
        touchOffset = y - row.getTop();
        dragAdapter.onDragStart(position);
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = (int) event.getY();
            int position = pointToPosition((int) event.getX(), lastY);
            if (dragAdapter != null && position != INVALID_POSITION && dragAdapter.getButtonWidth() > 0
                    && event.getX() >= getWidth() - dragAdapter.getButtonWidth() && startDrag(position, lastY)) {
                return true;
            }
        }
        return hoverBitmap != null || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastY = (int) event.getY();
        if (hoverBitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hoverTop = lastY - touchOffset;
                int position = pointToPosition(getWidth() / 2, lastY);
                if (position != INVALID_POSITION) {
                    dragAdapter.onDragTo(position);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hoverBitmap = null;
                dragAdapter.onDrop();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverBitmap != null) {
            int saved = canvas.saveLayerAlpha(0, hoverTop, getWidth(), hoverTop + hoverBitmap.getHeight(), hoverAlpha);
            hoverPaint.setColor(hoverColor);
            canvas.drawRect(0, hoverTop, hoverBitmap.getWidth(), hoverTop + hoverBitmap.getHeight(), hoverPaint);
            canvas.drawBitmap(hoverBitmap, 0, hoverTop, null);
            canvas.restoreToCount(saved);
        }
    }
}
