/*
 * Lays items out in rows from left to right, wrapping to a new row when the next item doesn't fit
 * inside the padding, and scrolls the whole block vertically. onMeasure does most of the work. It
 * scraps the attached views, gets and measures one view for each position, computes every item's
 * rect and the content height, and sets the measured size. onLayoutChildren then places those
 * saved views at their rects shifted up by scrollOffset. scrollVerticallyBy moves them within 0 to
 * contentHeight minus availableHeight. Views are not recycled while scrolling.
 */
package com.selnotec.main.adapter.crm;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

public class FlowLayoutManager extends RecyclerView.LayoutManager{

    private final String TAG = getClass().getName();

    /**
     * Both arrays are keyed by adapter position and filled in onMeasure, and onLayoutChildren
     * reads both, so a measure pass has to come before layout.
     */
    private SparseArray<View>    views;
    private SparseArray<Rect>    rects;
    private int     scrollOffset;

    private int     contentHeight;
    private int     availableWidth;
    private int     availableHeight;

    /**
     * When true, scrollVerticallyBy returns the whole dy, so RecyclerView treats the scroll as
     * fully consumed even when the views moved less or not at all.
     */
    private boolean absorbScroll;

    public FlowLayoutManager(Context context, boolean scrollabe){
        this.views = new SparseArray<>();
        this.rects = new SparseArray<>();
        this.absorbScroll = scrollabe;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        //布局时参数
        return new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                );
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // onMeasure below measures and places every item itself, so RecyclerView must bring the
        // item count up to date before calling it (its non-auto-measure path does that).
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        //true支持横向的滚动
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        //true支持竖向的滚动
        return true;
    }

    /**
     * Returns dx without moving any view, so horizontal drags count as consumed but nothing
     * shifts.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        return dx;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        super.onMeasure(recycler, state, widthSpec, heightSpec);

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);

        int widthUsed = 0;
        int heightUsed = 0;
        if (widthMode == View.MeasureSpec.AT_MOST) {
        }
        else if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            Log.d(TAG, "WidthMode is unspecified.");
        }

        //测量childView
        detachAndScrapAttachedViews(recycler);

        recycler.clear();

        views.clear();

        contentHeight = 0;

        // The width inside the left and right padding that each row can fill.
        availableWidth = width - getPaddingRight() - getPaddingLeft();
        int startX = getPaddingLeft(), startY = getPaddingTop();

        //测量所有的子view
        for(int i = 0; i < getItemCount(); i++){
            View view = recycler.getViewForPosition(i);
            //将每个条目添加到item中
            addView(view);
            //测量子view
            measureChildWithMargins(view, widthUsed, heightUsed);
            //保存到views，后续布局时就不用进行测量了
            views.put(i, view);
        }

        int maxBottom = startY;
        for (int i = 0; i < getItemCount(); i++){
            //获取子view
            View view = views.get(i);
            int w = getDecoratedMeasuredWidth(view), h = getDecoratedMeasuredHeight(view);
            // Compares the item with the room left on the row, availableWidth + paddingLeft -
            // startX. For example, with width 300 and padding 10 on each side, availableWidth is
            // 280. At startX 250 the room is 40, so a 50-wide item moves to x 10 and y maxBottom.
            if (w > availableWidth + getPaddingLeft() - startX) {
                startX = getPaddingLeft();
                startY = maxBottom;
            }

            Rect rect = new Rect(startX, startY, startX + w, startY + h);
            rects.put(i, rect);

            // maxBottom tracks the lowest bottom so far, so the next row starts below the tallest
            // item of the current row.
            maxBottom = maxBottom >= rect.bottom ? maxBottom  : rect.bottom;

            startX = rect.right;
        }

        // contentHeight excludes padding. With contentHeight 120 and padding 8 top and bottom, the
        // height is 136. AT_MOST 100 caps it to 100, EXACTLY uses the spec size, and UNSPECIFIED
        // keeps 136.
        contentHeight = maxBottom - getPaddingTop();
        height = contentHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = height > View.MeasureSpec.getSize(heightSpec) ? View.MeasureSpec.getSize(heightSpec) : height;
        }
        else if (heightMode == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightSpec);
        }

        // The visible content height; contentHeight minus this is the furthest the content can
        // scroll.
        availableHeight = height - getPaddingTop() - getPaddingBottom();

        setMeasuredDimension(width, height);

    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // The views array keeps its old entries until the next onMeasure refills it.
        removeAllViews();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Clamps the offset into range. With content 300 and available 200, an offset of 150
        // becomes 100. When the content fits, the upper bound is negative and max brings it to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - availableHeight));
        //遍历
        for (int i=0; i < getItemCount(); i++) {
            View view = views.get(i);
            Rect rect = rects.get(i);

            // Uses the views measured in onMeasure without measuring them again, and shifts each
            // saved rect up by scrollOffset.
            layoutDecorated(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        int delta = 0;

        // Scrolls only when the content is taller than the visible area; otherwise delta stays 0.
        if (contentHeight - availableHeight > 0) {

            // For example, with scrollOffset 40 and dy -60, the offset clamps to 0, delta is -40,
            // and the children move down by 40.
            int offset = scrollOffset + dy;
            if (offset < 0) {
                offset = 0;
            }
            else if (offset > (contentHeight - availableHeight)) {
                offset = contentHeight - availableHeight;
            }

            delta = offset - scrollOffset;
            offsetChildrenVertical(-delta);

            scrollOffset = offset;

        }

        return (absorbScroll ? dy : delta);
    }

}
