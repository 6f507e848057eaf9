/*
 * Runnable that passes its stored path and time to ActivitySwitcher.clearPendingChat when run, and
 * does nothing when the path is null.
 */
package com.selnotec.main.misc;

import com.selnotec.main.activity.ActivitySwitcher;

public class PathTimeTask implements Runnable {
    private String path = null;
    private long time = 0;
    public PathTimeTask(String path, long time) {
        this.path = path;
        this.time = time;
    }
    @Override
    public void run() {
        if (path != null)
            ActivitySwitcher.clearPendingChat(path, time);
    }
}
