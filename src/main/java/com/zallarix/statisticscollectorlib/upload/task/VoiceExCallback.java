package com.zallarix.statisticscollectorlib.upload.task;

/**
 * Receives a message posted through MessageDispatcher, on the main thread.
 */
public interface VoiceExCallback {
    void onMessage(int arg1, int arg2, Object obj);
}
