/*
 * Callback that receives the check box and its checked state after a click has flipped it.
 */
package com.selnotec.main.widget.checkbox;

public interface OnCheckChangeListener {
    void onCheckChanged(BaseImageCheckBox button, boolean checked);
}
