package com.selnotec.main.task.callback;

public interface StartListener {
    /**
     * Invoked by TaskStarter.start() after the started flag is already set.
     */
    void onStart();
}
