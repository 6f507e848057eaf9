/*
 * Draws dividers between RecyclerView children in a linear layout, using either a drawable or a
 * solid painted rectangle. Both public constructors first run the private one, which checks the
 * orientation and loads the theme's listDivider drawable. The drawable constructor then swaps in
 * its own drawable and takes its intrinsic height. The colour constructor keeps the theme drawable
 * and adds a Paint. getItemOffsets reserves the space, and onDraw picks one of two loops over the
 * visible children that draw into it.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Drawn for each divider. It starts as the theme's listDivider and is null if the theme
     * defines none, in which case only the paint draws.
     */
    private Drawable divider;

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    /**
     * 用作 RecyclerView LayoutManager 的 排列方向：
     * 必须是 LinearLayoutManager.VERTICAL 或者 LinearLayoutManager.HORIZONTAL
     */
    private int orientation;

    /**
     * Divider thickness in pixels, used both as the reserved offset and as the drawn size; it is 2
     * unless a constructor overrides it.
     */
    private int dividerHeight=2;

    /**
     * Only the colour constructor sets this; while it is null, no rectangle is painted.
     */
    private Paint dividerPaint;

    private DividerItemDecoration(Context context, int orientation) {
        // Any other value fails fast, so onDraw's else branch only ever sees HORIZONTAL.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        // 使用系统自定义属性
        this.orientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // 获取系统默认设置的分割线
        this.divider = a.getDrawable(0);
        // The TypedArray is recycled once read; the Drawable taken from it stays usable.
        a.recycle();
    }

    /**
     * 使用自定义分割线
     * @param context
     * @param orientation 布局方向
     * @param drawableId 自定义的 Drawable id
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        // 获取自定义的 Drawable
        this.divider = ContextCompat.getDrawable(context, drawableId);

        // Thickness follows the drawable, e.g. a shape 1px tall gives a 1px offset and bar; a
        // drawable with no intrinsic height reports -1.
        dividerHeight = this.divider.getIntrinsicHeight();
    }

    /**
     * 设置分割线的高度、color
     * @param context
     * @param orientation
     * @param dividerHeight 分割线高度
     * @param dividerColor 分割线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);

        // The theme drawable loaded by the private constructor stays set, so in this mode both it
        // and the painted rectangle are drawn over the same bounds.
        this.dividerHeight = dividerHeight;
        // 防锯齿
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置 Item 间分割线的大小
     * @param outRect
     * @param view
     * @param parent
     * @param state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerHeight pixels below every item whatever the orientation; the left, top
        // and right offsets are 0.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // VERTICAL goes to drawVerticalDivider, which draws bars to the right of each child, and
        // HORIZONTAL goes to drawHorizontalDivider, which draws bars below each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDivider(c, parent);
        } else {
            drawHorizontalDivider(c, parent);
        }
    }

    private void drawHorizontalDivider(Canvas canvas , RecyclerView parent ) {
        // Spans the width inside the parent's padding, e.g. width 1080 with 16px padding on each
        // side gives x 16..1064.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin: with bottom 300, margin 8 and height 2,
            // the bar covers y 308..310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVerticalDivider(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's right margin and spans the full padded height of the
            // parent.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
