/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * Bar data: bar sets whose bars can be grouped side by side.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData {
    private float barWidth = 0.85f;
    private boolean grouped;
    private float fromX;
    private float groupSpace;
    private float barSpace;

    public BarData(BarDataSet... sets) {
        for (BarDataSet set : sets) {
            add(set);
        }
    }

    /** Width of a bar in x units. */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Puts the i-th bar of every set side by side in group i, groups starting at fromX, with
     * groupSpace between groups and barSpace between bars.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        grouped = true;
        this.fromX = fromX;
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
    }

    @Override
    public float xPosition(int dataSetIndex, Entry entry) {
        if (!grouped) {
            return entry.getX();
        }
        int group = getDataSets().get(dataSetIndex).getEntries().indexOf(entry);
        float groupWidth = getDataSets().size() * (barWidth + barSpace) + groupSpace;
        return fromX + group * groupWidth + groupSpace / 2 + dataSetIndex * (barWidth + barSpace) + barWidth / 2;
    }
}
