/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, called partly under obfuscated names;
 * not served at a usable version, and its renderer is not rebuilt).
 * The selection listener under its obfuscated names (listener.c). Charts hand it only entries of
 * type data.i and highlights of type d.c.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.i;
import com.github.mikephil.charting.highlight.Highlight;

public interface c extends OnChartValueSelectedListener {
    void a(i entry, com.github.mikephil.charting.d.c highlight);

    void a();

    @Override
    default void onValueSelected(Entry entry, Highlight highlight) {
        a((i) entry, (com.github.mikephil.charting.d.c) highlight);
    }

    @Override
    default void onNothingSelected() {
        a();
    }
}
