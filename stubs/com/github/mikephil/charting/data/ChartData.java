/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * Base of the chart data: its data sets and their x and y ranges.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData {
    private final List<DataSet<?>> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    protected void add(DataSet<?> set) {
        dataSets.add(set);
    }

    /** Draws each point's value beside it. */
    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public List<DataSet<?>> getDataSets() {
        return dataSets;
    }

    public boolean isEmpty() {
        for (DataSet<?> set : dataSets) {
            if (!set.getEntries().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Where entry x sits on the x axis (bars of a group stand side by side). */
    public float xPosition(int dataSetIndex, Entry entry) {
        return entry.getX();
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (int s = 0; s < dataSets.size(); s++) {
            for (Entry entry : dataSets.get(s).getEntries()) {
                min = Math.min(min, xPosition(s, entry));
            }
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (int s = 0; s < dataSets.size(); s++) {
            for (Entry entry : dataSets.get(s).getEntries()) {
                max = Math.max(max, xPosition(s, entry));
            }
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (DataSet<?> set : dataSets) {
            for (Entry entry : set.getEntries()) {
                min = Math.min(min, entry.getY());
            }
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (DataSet<?> set : dataSets) {
            for (Entry entry : set.getEntries()) {
                max = Math.max(max, entry.getY());
            }
        }
        return max;
    }
}
