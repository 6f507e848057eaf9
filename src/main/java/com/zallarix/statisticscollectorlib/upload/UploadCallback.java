package com.zallarix.statisticscollectorlib.upload;

/**
 * Told when the server refuses an upload, with its result code and a reason.
 */
public interface UploadCallback {
    void onResult(int result, String message);
}
