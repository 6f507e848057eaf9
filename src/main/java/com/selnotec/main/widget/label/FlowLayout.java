/*
 * Lays out children left to right and starts a new row whenever the next child, margins included,
 * would overflow the width inside the padding. onMeasure runs the wrap pass to size the view.
 * onLayout repeats the same pass against the final width and records each row's children, width
 * and height in three parallel lists before placing rows top to bottom. Row widths include
 * horizontal margins, row heights include vertical margins, and the gravity attribute sets where
 * each row starts. Children must carry MarginLayoutParams, which the generateLayoutParams
 * overrides supply.
 */
package com.selnotec.main.widget.label;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.iminc.AttrIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple FlowLayout.
 */

public class FlowLayout extends ViewGroup {

    /**
     * Parallel per-row lists rebuilt on every onLayout: entry i of lines, lineHeights and
     * lineWidths describes the same row.
     */
    private List<List<View>> lines = new ArrayList<List<View>>();
    private List<Integer> lineHeights = new ArrayList<Integer>();
    private List<Integer> lineWidths = new ArrayList<Integer>();
    /**
     * The values onLayout handles are -1, 0 and 1, for start, centred and end-aligned rows; -1 is
     * used when the attribute is absent.
     */
    private int gravity;

    /**
     * Row being filled during onLayout's first pass; the placement pass reuses it as a cursor over
     * lines.
     */
    private List<View> currentLine = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.TagFlowLayout);
        // Attribute index 1 of the shared styleable; TagFlowLayout reads indexes 0 and 2 of the
        // same array.
        gravity = a.getInt(1, -1);
        a.recycle();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int contentWidth = 0;
        int contentHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // A GONE last child skips the flush at the end of the loop, so the pending row is
                // added here instead.
                if (i == cCount - 1) {
                    contentWidth = Math.max(lineWidth, contentWidth);
                    contentHeight += lineHeight;
                }
                continue;
            }

            // Children are measured against the parent's full specs; the cast below relies on the
            // MarginLayoutParams from the generateLayoutParams overrides.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams margin = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + margin.leftMargin + margin.rightMargin;
            int childHeight = child.getMeasuredHeight() + margin.topMargin + margin.bottomMargin;
            // Example: sizeWidth 220 with padding 10 on each side leaves 200; widths 120 then 100
            // give 220 > 200, so the first row closes at 120 and the 100-wide child opens the next
            // row.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = lineWidth + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            if (i == cCount - 1) {
                contentWidth = Math.max(lineWidth, contentWidth);
                contentHeight = contentHeight + lineHeight;
            }
        }

        // EXACTLY takes the spec size as is; AT_MOST and UNSPECIFIED use the rows' extent plus
        // padding.
        contentWidth = (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth :
                contentWidth + getPaddingLeft() + getPaddingRight();
        contentHeight = (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight :
                contentHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Results from the previous pass are dropped so rows are rebuilt from the current children
        // and width.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        // Wrapping here uses the laid-out width rather than the measure spec.
        int width = getWidth();
        int cCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (childWidth + lineWidth + lp.leftMargin
                    + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineHeights.add(lineHeight);
                lines.add(currentLine);
                lineWidths.add(lineWidth);

                lineWidth = 0;
                // The overflowing child opens the next row, so its height seeds that row.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentLine.add(child);
        }

        lineHeights.add(lineHeight); // save the last line's data
        lineWidths.add(lineWidth); // save the last line's data

        lines.add(currentLine);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);

            // left is reset for each row; with gravity -1 every row starts at the left padding.
            switch (gravity) {
                case -1:
                        left = getPaddingLeft();
                    break;
                case 0: //center
                        // Row widths include margins. With width 300, a row of 200 and padding 10
                        // on each side, left is 50.
                        left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2
                                + getPaddingLeft();
                    break;
                case 1: //right
                        // With width 300, a row of 200 and paddingRight 10, left is 90.
                        left = width - lineWidth - getPaddingRight();
                    break;
            }

            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                // The child sits inside its margins, and left then advances by the child's full
                // margin box.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack by their stored heights, which include vertical margins.
            top += lineHeight;
        }

    }

    /**
     * Lets layout_margin attributes on children in XML be read into MarginLayoutParams.
     */
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Converts other params to MarginLayoutParams so the casts in onMeasure and onLayout hold.
        return new MarginLayoutParams(p);
    }
}
