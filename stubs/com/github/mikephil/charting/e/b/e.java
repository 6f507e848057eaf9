/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * The line data set type that line data holds (obfuscated interface e.b.e).
 */
package com.github.mikephil.charting.e.b;

public interface e {
}
