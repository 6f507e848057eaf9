/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * Highlight under its obfuscated name (d.c); the chart hands these out.
 */
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.highlight.Highlight;

public class c extends Highlight {
    public c(float x, int dataSetIndex) {
        super(x, dataSetIndex);
    }
}
