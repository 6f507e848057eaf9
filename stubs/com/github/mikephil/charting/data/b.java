/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * A set of bars (obfuscated class b).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class b extends DataSet<c> {
    public b(List<c> entries, String label) {
        super(entries, label);
    }
}
