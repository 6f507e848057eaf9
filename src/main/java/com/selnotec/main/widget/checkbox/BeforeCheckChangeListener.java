/*
 * Package-private hook that lets a listener veto a check box click by returning false.
 */
package com.selnotec.main.widget.checkbox;

interface BeforeCheckChangeListener {
    boolean onBeforeCheckChanged(BaseImageCheckBox button, boolean checked);
}
