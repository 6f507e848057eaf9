/*
 * Drops clicks that come within intervalMillis of the last accepted one, sending them to
 * onTooFrequent instead of onThrottledClick.
 */
package com.selnotec.main.widget.throttle;

public abstract class ClickThrottle {

    private long lastClickTime;
    private final long intervalMillis;

    public ClickThrottle(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void handleClick() {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater: with 1000 ms, a click accepted at 5000 blocks one at 6000
        // but not one at 6001. lastClickTime starts at 0, so the first click passes.
        if (currentTime - lastClickTime > intervalMillis) {
            boolean accepted = onThrottledClick();
            // A click the subclass refuses does not start a new wait.
            if (accepted) {
                lastClickTime = currentTime;
            }
        } else {
            onTooFrequent();
        }
    }

    /**
     * Implement click action here
     *
     * @return whether should update lastClickTime
     */
    protected abstract boolean onThrottledClick();

    protected void onTooFrequent() {

    }
}
