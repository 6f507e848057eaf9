/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served at a usable version, and its
 * renderer is not rebuilt).
 * The line data set type that line data holds.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
