/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * View-port handler (obfuscated class i): the area of the chart that the data is drawn in.
 */
package com.github.mikephil.charting.g;

import android.graphics.RectF;

public class i {
    private final RectF content = new RectF();

    public RectF getContentRect() {
        return content;
    }
}
