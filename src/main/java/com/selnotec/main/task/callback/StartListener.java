package com.selnotec.main.task.callback;

public interface StartListener {
    /**
     * Invoked by TaskStarter.stop() after the stopped flag is already set.
     */
    void onStop();
}
