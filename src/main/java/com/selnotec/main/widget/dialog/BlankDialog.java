/*
 * Subclass that calls the base constructor with no activity, layout id 0, no type and no style.
 */
package com.selnotec.main.widget.dialog;

public class BlankDialog extends BaseDialog {

    protected BlankDialog() {
        super(null, 0, null, false);
    }

}
