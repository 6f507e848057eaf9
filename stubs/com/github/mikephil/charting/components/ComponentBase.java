/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * Base of the chart parts that can be switched off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    boolean enabled = true;

    /** Shows or hides this part. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
