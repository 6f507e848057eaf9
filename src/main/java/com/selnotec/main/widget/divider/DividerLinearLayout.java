package com.selnotec.main.widget.divider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that draws a thin line between its rows.
 */
public class DividerLinearLayout extends LinearLayout {

    public DividerLinearLayout(Context context) {
        this(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ColorDrawable line = new ColorDrawable(Color.rgb(0xE0, 0xE0, 0xE0)) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        };
        setDividerDrawable(line);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
