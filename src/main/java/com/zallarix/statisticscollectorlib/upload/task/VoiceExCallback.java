package com.zallarix.statisticscollectorlib.upload.task;

/**
 * Receives a message posted through MessageDispatcher, on the main thread.
 */
public interface VoiceExCallback {
    void onMessage(int msg, int param1, Object param2);
}
