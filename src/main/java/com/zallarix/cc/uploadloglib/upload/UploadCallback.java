package com.zallarix.cc.uploadloglib.upload;

/**
 * Told how the upload of each tag's log files ended; codes are LogUploader's RESULT_*.
 */
public interface UploadCallback {
    void onUploadResult(int code, String tag, String message);
}
