/*
 * ListView that measures to the full height of all its rows, for use inside a scrolling parent.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForSv extends ListView {
    public ListViewForSv(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets ListView measure every row; the shift by 2 keeps the
        // size within the 30 bits a MeasureSpec stores beside its mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
