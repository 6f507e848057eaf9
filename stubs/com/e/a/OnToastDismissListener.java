/*
 * Stand-in for the toast library's dismiss listener (com.e.a, obfuscated, not identifiable).
 */
package com.e.a;

public interface OnToastDismissListener {
    /** Called once the toast with this key (its hashCode) has gone. */
    void onDismiss(int key);
}
