/*
 * Stand-in for the wheel picker library (com.view, a repackaged Android-PickerView, here under
 * the library's own class and member names; not served).
 * Told the chosen option of each wheel when the picker is confirmed.
 */
package com.view.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View view);
}
