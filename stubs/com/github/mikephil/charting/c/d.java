/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * Axis label formatter (obfuscated interface d).
 */
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.components.a;

public interface d {
    String a(float value, a axis);
}
