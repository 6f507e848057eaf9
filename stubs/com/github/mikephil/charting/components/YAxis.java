/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * A y axis; its range starts at the set minimum, else at the smallest value.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private Float minimum;

    /** Fixes the bottom of the axis range. */
    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }

    public float getMinimum(float dataMinimum) {
        return minimum != null ? minimum : dataMinimum;
    }
}
