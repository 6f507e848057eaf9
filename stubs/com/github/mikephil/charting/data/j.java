/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * Line data (obfuscated class j).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.e.b.e;

import java.util.List;

public class j extends ChartData {
    public j(List<e> sets) {
        for (e set : sets) {
            add((LineDataSet) set);
        }
    }
}
