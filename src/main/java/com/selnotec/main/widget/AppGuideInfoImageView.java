/*
 * ImageView subclass with cached width, height and clip path fields; it adds no behavior beyond
 * the platform constructor.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppGuideInfoImageView extends ImageView {
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private Path clipPath = null;

    public AppGuideInfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
