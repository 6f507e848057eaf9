/*
 * A GridView that measures its height with an AT_MOST spec of Integer.MAX_VALUE >> 2, so it grows
 * to fit all its rows instead of scrolling, and an enclosing ScrollView can show every item.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 由于GridView嵌套在ScrollView中显示不全,使用该控件，实现占满全屏
 */
public class GridViewForSv extends GridView {
    public GridViewForSv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重写，使其不支持滑动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
