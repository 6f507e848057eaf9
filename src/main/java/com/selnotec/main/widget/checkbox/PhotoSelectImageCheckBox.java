/*
 * Check box variant whose resource hook only defers to the base, so it shows the base class's
 * photo selected and unselected drawables.
 */
package com.selnotec.main.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoSelectImageCheckBox extends BaseImageCheckBox{
    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initResources() {
        super.initResources();
    }
}
