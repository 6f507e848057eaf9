/*
 * Setting row built from either an index or a label, carrying a second label, a checked flag, an
 * order and a mode. It also holds a min and max value, a position and enabled and visible flags.
 * The defaults are mode 2, min -2, max 1 and position -1, with the flags false. Mode, max value
 * and position can be set but not read back here.
 */
package com.selnotec.main.viewData;

public class SettingItem extends MonthViewData {
    /**
     * Separate from the label given to the superclass; it is reached only through setLabel2 and
     * getLabel2.
     */
    private String label = "";
    private boolean checked = false;
    private int mode = 2;
    private int minValue = -2;
    private int maxValue = 1;
    private int position = -1;

    private int order;
    private boolean enabled = false;
    private boolean visible = false;

    public SettingItem(int index) {
        // The index constructor passes 0 ahead of the index to the superclass.
        super(0, index);
    }

    public SettingItem(String label) {
        super(label);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setLabel2(String label) {
        this.label = label;
    }

    public String getLabel2() {
        return this.label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
