/*
 * Stand-in for the wheel picker library (com.view, a repackaged Android-PickerView called under
 * obfuscated names; not served).
 * Told the chosen option of each wheel when the picker is confirmed (obfuscated interface d).
 */
package com.view.a.d;

import android.view.View;

public interface d {
    void a(int options1, int options2, int options3, View view);
}
