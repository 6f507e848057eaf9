/*
 * ViewPager subclass with cached width, height and clip path fields; it adds no behavior beyond
 * the platform constructor.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AppGuideInfoViewPager extends ViewPager {
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private Path clipPath = null;

    public AppGuideInfoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
