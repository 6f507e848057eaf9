/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * A point of a line (obfuscated class i).
 */
package com.github.mikephil.charting.data;

public class i extends Entry {
    public i(float x, float y) {
        super(x, y);
    }
}
