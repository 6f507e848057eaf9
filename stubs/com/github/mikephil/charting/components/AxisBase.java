/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * Axis base: lines, colour and the label formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int color = 0xFF808080;
    private IAxisValueFormatter formatter;

    /** Draws grid lines across the chart at the labels. */
    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    /** Draws the axis line itself. */
    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    /** Colour of the axis and grid lines. */
    public void setGridColor(int color) {
        this.color = color;
    }

    /** Turns label values into text; without one the value is printed. */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public int getColor() {
        return color;
    }

    public String getLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
