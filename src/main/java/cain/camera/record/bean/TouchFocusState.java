package cain.camera.record.bean;

import android.graphics.Point;

/**
 * A focus request that came while a focus was still running, kept to be replayed once it ends.
 * A reset (shake) request never replaces a waiting tap.
 */
public class TouchFocusState {
    private Point pendingPoint;
    private boolean pendingIsTap;

    public synchronized void update(boolean reset, Point point) {
        if (reset && pendingPoint != null && pendingIsTap) {
            return;
        }
        pendingPoint = point;
        pendingIsTap = !reset;
    }

    public synchronized boolean hasPendingFocus() {
        return pendingPoint != null;
    }

    /** Returns the waiting point and forgets it. */
    public synchronized Point getPendingPoint() {
        Point point = pendingPoint;
        pendingPoint = null;
        return point;
    }
}
