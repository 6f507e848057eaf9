/*
 * Base for a grid cell holder; subclasses fill their view from a GridItem in bind.
 */
package com.selnotec.main.widget;

import android.view.View;

/**
 * GridView需要的基类.
 */
public abstract class GridItemHolder {
    protected GridItemHolder(View itemView) {
    }

    public abstract void bind(GridItem item);
}
