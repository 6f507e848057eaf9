/*
 * Check box variant that uses the check and uncheck drawables by overriding the resource hook
 * called from the base constructor.
 */
package com.selnotec.main.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import com.yun.qiao.iminc.R;

public class ItemSelectedImageCheckBox extends BaseImageCheckBox{

    public ItemSelectedImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initResources()
    {
        checkedResId = R.drawable.check;
        uncheckedResId = R.drawable.uncheck;
    }
}
