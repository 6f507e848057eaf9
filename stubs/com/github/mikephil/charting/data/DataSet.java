/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * Base of the data sets: entries, label, colours and value formatter.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private int valueTextColor = 0xFF000000;
    private IValueFormatter valueFormatter;

    protected DataSet(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<E>();
        this.label = label;
    }

    /** Colour of the line or bars. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Colour of the value labels. */
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** Turns values into label text; without one the value is printed. */
    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public List<E> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public String getValueText(Entry entry, int dataSetIndex, ViewPortHandler viewPort) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(entry.getY(), entry, dataSetIndex, viewPort) : String.valueOf(entry.getY());
    }
}
