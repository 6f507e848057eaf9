/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * Value label formatter (obfuscated interface f).
 */
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.data.i;

public interface f {
    String a(float value, i entry, int dataSetIndex, com.github.mikephil.charting.g.i viewPortHandler);
}
