/*
 * Tracks one downloadable web attachment: its file id and details, download progress, the final
 * and temporary paths and a download state. resetState returns it to not-downloaded and removes
 * any files on disk. checkFileExist tests whether the finished file is present.
 */
package com.selnotec.main.objects.other;

import android.text.TextUtils;

import com.selnotec.main.core.FileManager;

import java.io.File;
import java.io.Serializable;

public class WebAttachment implements Serializable {

    /**
     * 文件的唯一标识ID
     */
    private String m_fileID = null;
    /**
     * 文件名称
     */
    private String m_fileName = null;
    /**
     * 文件类型
     */
    private int m_type = 0;
    /**
     * 文件创建时间
     */
    private int m_createTime = 0;
    /**
     * 文件总大小
     */
    private long m_fileSize = 0;
    /**
     * 完成下载的文件大小
     */
    private long m_doneSize = 0;
    /**
     * 下载完成的文件存放地址
     */
    private String m_filePath = null;
    /**
     * 下载时临时的文件地址
     */
    private String m_tmpFilePath = null;
    /**
     * 文件下载消息ID
     */
    private int m_sendID = 0;
    /**
     * 文件归属的虚拟目录ID
     */
    private int m_hDirID = 0;
    /**
     * 文件下载状态
     */
    private int m_state = 0;

    /**
     * 文件未下载
     */
    public final static int STATE_NOT_DOWNLOAD = 0;
    /**
     * 文件下载完成
     */
    public final static int STATE_DOWNLOADED = 1;
    /**
     * 文件下载中
     */
    public final static int STATE_DOWNLOADING = 2;
    /**
     * 文件停止下载
     */
    public final static int STATE_STOP_DOWNLOAD = 3;
    /**
     * 文件下载失败
     */
    public final static int STATE_DOWNLOAD_FAIL = 4;

    /**
     * Only the id is set; name and create time stay unset, so isDownloadable is false until both
     * are given.
     */
    public WebAttachment(String fileID) {
        m_fileID = fileID;
    }

    public String getFileID() {
        return m_fileID;
    }

    /**
     * Needs a non-empty name and a non-zero create time; size and state are not checked.
     */
    public boolean isDownloadable() {
        return (!TextUtils.isEmpty(m_fileName)) && (m_createTime != 0);
    }

    public String getFileName() {
        return m_fileName;
    }

    public void setFileName(String fileName) {
        m_fileName = fileName;
    }

    public int getType() {
        return m_type;
    }

    public void setType(int type) {
        m_type = type;
    }

    public int getCreateTime() {
        return m_createTime;
    }

    public void setCreateTime(int time) {
        m_createTime = time;
    }

    public long getFileSize() {
        return m_fileSize;
    }

    public void setFileSize(long size) {
        m_fileSize = size;
    }

    public long getDoneSize() {
        return m_doneSize;
    }

    /**
     * Bytes received so far; resetState sets it back to 0.
     */
    public void setDoneSize(long size) {
        m_doneSize = size;
    }

    public String getFilePath() {
        return m_filePath;
    }

    public void setFilePath(String path) {
        m_filePath = path;
    }

    public String getTmpFilePath() {
        return m_tmpFilePath;
    }

    public void setTmpFilePath(String path) {
        m_tmpFilePath = path;
    }

    public int getState() {
        return m_state;
    }

    public void setState(int state) {
        m_state = state;
    }

    public void setSendID(int id) {
        m_sendID = id;
    }

    public int getSendID() {
        return m_sendID;
    }

    public void setHdirID(int hdirID) {
        m_hDirID = hdirID;
    }

    public int getHdirID() {
        return m_hDirID;
    }

    /**
     * Sets the state first, then deletes the finished file and the temporary file when their paths
     * are set, clears both paths and zeroes the done size. File size and the other details are
     * kept, so a later download starts from zero bytes.
     */
    public void resetState() {
        m_state = STATE_NOT_DOWNLOAD;

        if (!TextUtils.isEmpty(m_filePath)) {
            FileManager.deleteFile(m_filePath);
        }
        m_filePath = null;

        if (!TextUtils.isEmpty(m_tmpFilePath)) {
            FileManager.deleteFile(m_tmpFilePath);
        }
        m_tmpFilePath = null;

        m_doneSize = 0;
    }

    /**
     * True only when a path is set and a file exists there. State is not consulted, so a
     * DOWNLOADED object whose file was removed returns false.
     */
    public boolean checkFileExist() {
        return (!TextUtils.isEmpty(m_filePath)) && (new File(m_filePath).exists());
    }

    @Override
    public String toString() {
        return "[" + m_fileID + ", " + m_fileName + ", " + m_state + "]";
    }
}
