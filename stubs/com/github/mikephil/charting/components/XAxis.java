/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * The x axis: position, label count and step.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelCount = 6;
    private float granularity = 1f;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** At most this many labels are drawn. */
    public void setLabelCount(int count) {
        labelCount = Math.max(count, 1);
    }

    /** Labels stand at multiples of this step. */
    public void setGranularity(float granularity) {
        this.granularity = granularity > 0 ? granularity : 1f;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public float getGranularity() {
        return granularity;
    }
}
