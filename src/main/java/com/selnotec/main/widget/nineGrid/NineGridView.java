/*
 * Concrete grid type that adapters bind to; it adds nothing to NineGridLayout.
 */
package com.selnotec.main.widget.nineGrid;

import android.content.Context;
import android.util.AttributeSet;

public class NineGridView extends NineGridLayout {

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
