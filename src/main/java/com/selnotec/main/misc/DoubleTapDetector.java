/*
 * Calls onDoubleTap when onTap follows the previous tap by 1 to 500 ms; every tap resets the
 * reference, so three quick taps fire it twice.
 */
package com.selnotec.main.misc;

public abstract class DoubleTapDetector {
    private long lastTapTime = 0;

    public void onTap() {
        if (lastTapTime == 0) {
            lastTapTime = System.currentTimeMillis();
            return;
        }

        long gap = System.currentTimeMillis() - lastTapTime;
        if (gap > 0 && gap <= 500) {
            //双击
            onDoubleTap();
        }
        lastTapTime = System.currentTimeMillis();
    }

    protected abstract void onDoubleTap();
}
