/*
 * Stand-in for the wheel picker library (com.view, a repackaged Android-PickerView, here under
 * the library's own class and member names; not served).
 * An option that gives its own text in a wheel.
 */
package com.view.wheel.model;

public interface IPickerViewData {
    String getPickerViewText();
}
