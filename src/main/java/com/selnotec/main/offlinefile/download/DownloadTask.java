/*
 * Holds the state of one HTTP download as a plain mutable record: the target RandomAccessFile and
 * byte range, a receive buffer, progress counters, remote file metadata, error and status codes,
 * the HttpUriRequest in flight and the linked FileItem. Nothing here performs I/O; other code
 * fills the fields through the setters and reads them back while the transfer runs. The only logic
 * is in setFileSuffix and setMimeType, which normalise to lower case, and in abortRequest, which
 * cancels the stored request and then drops it.
 */
package com.selnotec.main.offlinefile.download;

import java.io.RandomAccessFile;

import org.apache.http.client.methods.HttpUriRequest;

public class DownloadTask {
    /**
     * Public, mutable buffer-size bounds of 1024 bytes and, below, 32*16*1024 = 524288 bytes (512
     * KiB). Nothing in this class applies them, so setBuffer accepts an array of any length.
     */
    public static int minBufferSize = 1024;
    public static int maxBufferSize = 32*16*1024;

    /**
     * Seed for m_bufferSize; 1*1024 evaluates to 1024, the same value as minBufferSize.
     */
    private static int defaultBufferSize = 1*1024;

    private RandomAccessFile m_file = null;    // 下载文件
    /**
     * The range is stored exactly as given; nothing keeps m_rangeStart at or below m_rangeEnd, or
     * either one within m_totalSize.
     */
    private long m_rangeStart = 0;            // 下载的起始位置
    private long m_rangeEnd = 0;            // 下载的结束位置
    private byte[] m_buffer = null;            // 接收数据的缓存
    private int m_bufferSize = defaultBufferSize;						// 数据缓存的大小
    private int m_progress = 0;                // 下载的进度
    private long m_downloaded = 0;            // 已下载的大小
    private String m_url = null;            // URL
    private String m_localPath = null;        // 保存文件的路径
    private long m_totalSize = 0;            // 总大小
    private String m_remoteName = null;        // 远程文件名
    private String m_remoteDir = null;        // 远程路径
    private String m_fileSuffix = null;        // 后缀名
    private String m_mimeType = null;        // Mime类型
    private String m_etag = null;            // Etag
    private String m_lastModified = null;    // 上次修改的时间
    private boolean m_cancelled = false;    // 是否被停止
    private int m_errorCode = 0;            // 错误码
    private long m_startTime = 0;            // 下载开始记录的时间
    private HttpUriRequest m_request = null;    // HttpRequest;
    private int m_statusCode = 0;            // http请求的状态码
    private int m_threadCount = 1;            // 下载线程的个数，默认为1
    /**
     * Link back to the FileItem being downloaded; it stays null until setFileItem is called.
     */
    private FileItem m_fileItem;

    public RandomAccessFile getFile() {
        return m_file;
    }

    public void setFile(RandomAccessFile file) {
        m_file = file;
    }

    public long getRangeStart() {
        return m_rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        m_rangeStart = rangeStart;
    }

    public long getRangeEnd() {
        return m_rangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        m_rangeEnd = rangeEnd;
    }

    public byte[] getBuffer() {
        return m_buffer;
    }

    public void setBuffer(byte[] buffer) {
        m_buffer = buffer;
    }

    public int getProgress() {
        return m_progress;
    }

    public void setProgress(int progress) {
        m_progress = progress;
    }

    public long getDownloaded() {
        return m_downloaded;
    }

    public void setDownloaded(long downloaded) {
        m_downloaded = downloaded;
    }

    public String getUrl() {
        return m_url;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public String getLocalPath() {
        return m_localPath;
    }

    public void setLocalPath(String localPath) {
        m_localPath = localPath;
    }

    public long getTotalSize() {
        return m_totalSize;
    }

    public void setTotalSize(long totalSize) {
        m_totalSize = totalSize;
    }

    public String getRemoteName() {
        return m_remoteName;
    }

    public void setRemoteName(String remoteName) {
        m_remoteName = remoteName;
    }

    public String getRemoteDir() {
        return m_remoteDir;
    }

    public void setRemoteDir(String remoteDir) {
        m_remoteDir = remoteDir;
    }

    public String getFileSuffix() {
        return m_fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        // A null suffix is stored as the empty string rather than null, and any other value is
        // lower-cased, so "JPG" becomes "jpg" and later comparisons can be case-sensitive.
        if (fileSuffix != null) {
            m_fileSuffix = fileSuffix.toLowerCase();
        }
        else {
            m_fileSuffix = "";
        }
    }

    public String getMimeType() {
        return m_mimeType;
    }

    public void setMimeType(String mimeType) {
        // Same normalisation as setFileSuffix: null becomes "", and "Image/PNG", for example,
        // becomes "image/png".
        if (mimeType != null) {
            m_mimeType = mimeType.toLowerCase();
        }
        else {
            m_mimeType = "";
        }
    }

    public void setEtag(String etag) {
        m_etag = etag;
    }

    public String getEtag() {
        return m_etag;
    }

    public void setLastModified(String lastModified) {
        m_lastModified = lastModified;
    }

    public String getLastModified() {
        return m_lastModified;
    }

    public void setCancelled(boolean flag) {
        m_cancelled = flag;
    }

    public boolean isCancelled() {
        return m_cancelled;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public void setErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }

    public long getStartTime() {
        return m_startTime;
    }

    public void setStartTime(long startTime) {
        m_startTime = startTime;
    }

    public void setRequest(HttpUriRequest request) {
        m_request = request;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public void setStatusCode(int statusCode) {
        m_statusCode = statusCode;
    }

    /**
     * Aborts the stored request at most once, because the reference is cleared afterwards and a
     * second call then finds null and does nothing. Any exception from abort is swallowed, so
     * cancelling does not throw.
     */
    public void abortRequest() {
        if (m_request != null) {
            try {
                m_request.abort();
            }
            catch (Exception e) {
            }
            m_request = null;
        }
    }

    public void setThreadCount(int threadCount) {
        m_threadCount = threadCount;
    }

    public int getThreadCount() {
        return m_threadCount;
    }

    public void setFileItem(FileItem fileItem) {
        m_fileItem = fileItem;
    }

    public FileItem getFileItem() {
        return m_fileItem;
    }
}
