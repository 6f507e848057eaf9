/*
 * Mutable state for one chunked transfer: the current chunk index, a temporary name and path,
 * bytes uploaded so far, chunk size and count, upload id, retry settings, checksum, priority and
 * timeout. Only uploadedSize and uploadId can be read back through this class; every other field
 * is write-only here.
 */
package com.selnotec.main.offlinefile.download;

public class TransferInfo {
    private int chunkIndex;
    private String tempName;
    private String tempPath;
    /**
     * uploadedSize is a long while chunkSize is an int, so the running total can exceed the range
     * of a single chunk size. Setters store values as given, with no range checks.
     */
    private long uploadedSize;
    private int chunkSize;
    private int chunkCount;
    private String uploadId;
    private int retryCount;
    private String checksum;
    private int priority;
    private int maxRetries;
    private int timeoutSeconds;

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
